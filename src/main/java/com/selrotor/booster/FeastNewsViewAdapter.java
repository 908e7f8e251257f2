/*
 * Sets up a FeastWebView to show a news page. attach reads cpid from the model, applies
 * WebSettings, installs a NewsWebViewClient holding the model and callback, and loads the model's
 * URL. setModel and setCallback must come before attach, because both values are handed to the web
 * client at that moment. release has nothing to free.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebSettings;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.vallara.feast.model.request.FeastListResponse;
import net.vallara.feast.ui.FeastWebView;

public class FeastNewsViewAdapter implements FeastViewAdapter {
    private FeastNewsModel model;
    private WebSettings webSettings;
    private Callback callback;
    /**
     * Stays 0 when attach runs without a model.
     */
    private int cpid;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void attach(Activity activity, FeastWebView webView) {
        if (model != null) {
            cpid = model.getCpid();
        }
        DebugLogger.d("FeastNewsViewAdapter", "cpid=" + cpid);

        this.webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);

                // The universal-access flag is set a second time through reflection on the runtime
                // settings class. Any reflection failure is only printed.
                Class settingsClass = webView.getSettings().getClass();
                try {
                    Method method = settingsClass.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                    if (method != null) {
                        method.invoke(webView.getSettings(), false);
                    }
                } catch (NoSuchMethodException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (IllegalAccessException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (InvocationTargetException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            webSettings.setAllowContentAccess(true);
            // The cache cap is 1024*1024*8 = 8,388,608 bytes, in the app's cache directory.
            webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
            webSettings.setAppCachePath(BoosterSdk.getInstance().getContext().getCacheDir().getAbsolutePath());
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDomStorageEnabled(true);
        }

        // The callback is passed as it stands now, so a later setCallback does not reach this
        // client.
        webView.setWebViewClient(new NewsWebViewClient(BoosterSdk.getInstance().getContext(), model, callback));

        FeastListResponse.DataBean.FeastBean feastBean = model.getFeastBean();
        // Skips loading when there is no feast entry or it has no URL.
        if (feastBean != null && feastBean.getUrl() != null) {
            DebugLogger.d("FeastNewsViewAdapter", "url=" + feastBean.getUrl());
            webView.loadUrl(feastBean.getUrl());
        }
    }

    @Override
    public void release() { }

    public void setModel(FeastModel model) {
        // Casts the model, so a FeastModel of another kind throws ClassCastException here.
        this.model = (FeastNewsModel) model;
    }

    /**
     * Hooks handed to NewsWebViewClient, which decides when they fire.
     */
    public interface Callback {
        void onFinish();
        void onRefresh();
    }
}
