package com.selrotor.booster;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a news page of the game center: its pages stay in the WebView, other links go to the
 * system. The callback hears when a page starts loading (onRefresh) and when it is done
 * (onFinish).
 */
public class NewsWebViewClient extends WebViewClient {
    private final Context context;
    private final FeastNewsModel model;
    private final FeastNewsViewAdapter.Callback callback;

    public NewsWebViewClient(Context context, FeastNewsModel model, FeastNewsViewAdapter.Callback callback) {
        this.context = context;
        this.model = model;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return GameWebViewClient.openOutside(context, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callback != null) {
            callback.onRefresh();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        EventTracker2.get(model.getCpid()).trackEvent("Feast_News_Loaded");
        if (callback != null) {
            callback.onFinish();
        }
    }
}
