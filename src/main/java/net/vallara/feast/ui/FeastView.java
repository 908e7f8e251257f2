package net.vallara.feast.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.selrotor.booster.FeastGameModel;
import com.selrotor.booster.FeastGameViewAdapter;
import com.selrotor.booster.FeastModel;
import com.selrotor.booster.FeastNewsModel;
import com.selrotor.booster.FeastNewsViewAdapter;
import com.selrotor.booster.FeastViewAdapter;

/**
 * Shows one feast in a FeastWebView: a game through FeastGameViewAdapter, a news page through
 * FeastNewsViewAdapter, with a spinner while a news page loads.
 */
public class FeastView extends FrameLayout {

    /**
     * What a game asks of the screen showing it.
     */
    public interface Listener {
        void onGameFinished();

        void onCloseRequested();
    }

    private final FeastWebView webView;
    private final ProgressBar progressBar;
    private FeastViewAdapter adapter;

    public FeastView(Activity activity) {
        super(activity);
        webView = new FeastWebView(activity);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(activity);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show(Activity activity, FeastModel model, Listener listener) {
        if (model instanceof FeastGameModel) {
            FeastGameViewAdapter gameAdapter = new FeastGameViewAdapter();
            gameAdapter.setModel(model);
            gameAdapter.setListener(listener);
            adapter = gameAdapter;
        } else {
            FeastNewsViewAdapter newsAdapter = new FeastNewsViewAdapter();
            newsAdapter.setModel((FeastNewsModel) model);
            newsAdapter.setCallback(new FeastNewsViewAdapter.Callback() {
                @Override
                public void onFinish() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onRefresh() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            adapter = newsAdapter;
        }
        adapter.attach(activity, webView);
    }

    public FeastWebView getWebView() {
        return webView;
    }

    /**
     * false when the page has no history to go back through.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void release() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        webView.destroy();
    }
}
