package com.bridazo.test.view.webcheck;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;

/**
 * The banner web protection shows on top of the browser: "checking" the site for a moment, then
 * the verdict. A safe site's banner goes by itself; a dangerous one hides and hands over to the
 * HideListener, which shows the warning.
 */
public class ScanningView extends FrameLayout {
    private static final long CHECKING_MILLIS = 1500L;
    private static final long VERDICT_MILLIS = 2000L;

    private final boolean safeUrl;
    private final WindowManager windowManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView textView;
    private final ProgressBar progressBar;
    private String url = "";
    private HideListener hideListener;
    private boolean showing;

    public ScanningView(Context context, boolean safeUrl) {
        super(context);
        this.safeUrl = safeUrl;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.web_scanning_view, this);
        textView = (TextView) findViewById(R.id.web_scanning_text);
        progressBar = (ProgressBar) findViewById(R.id.web_scanning_progress);
    }

    public void setUrlInfo(String url) {
        this.url = url;
    }

    public void setHideListener(HideListener hideListener) {
        this.hideListener = hideListener;
    }

    public void show() {
        if (showing) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The browser keeps the touches and the keyboard; the banner only informs.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        textView.setText(getContext().getString(R.string.web_scanning, url));
        windowManager.addView(this, params);
        showing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showVerdict();
            }
        }, CHECKING_MILLIS);
    }

    private void showVerdict() {
        progressBar.setVisibility(GONE);
        textView.setText(getContext().getString(safeUrl ? R.string.web_safe : R.string.web_danger, url));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, safeUrl ? VERDICT_MILLIS : 0L);
    }

    private void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        handler.removeCallbacksAndMessages(null);
        windowManager.removeViewImmediate(this);
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    public interface HideListener {
        void onHide();
    }
}
