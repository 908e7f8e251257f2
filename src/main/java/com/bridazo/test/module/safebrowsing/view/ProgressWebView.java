package com.bridazo.test.module.safebrowsing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.selrotor.booster.SafeBrowsingUtils;

/**
 * The safe browser's page view: a WebView with a thin load-progress bar on top. It reports URL,
 * load, scroll and fullscreen-video changes to its listener, looks every visited host up in the
 * safe-browsing service, and can erase everything a session left behind.
 */
public class ProgressWebView extends WebView {
    /** Values of SafeBrowsingUtils.queryThreatStatus. */
    private static final int STATUS_UNSAFE = 2;

    /** Title of the page shown, or null until the page has sent one. */
    public String pageTitle;

    private final ProgressBar progressBar;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebViewListener listener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageTitle = null;
                if (listener != null) {
                    listener.onPageUrlChanged(canGoForward(), url);
                }
                checkThreat(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(GONE);
                if (listener != null) {
                    listener.onLoadFinished(true);
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                pageTitle = title;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (listener != null) {
                    listener.onShowCustomView(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                if (listener != null) {
                    listener.onHideCustomView();
                }
            }
        });
    }

    public void setWebViewStatusChangedListener(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Scripts and DOM storage on, so ordinary sites work; no disk cache and no saved form data,
     * so a session leaves as little as possible behind.
     */
    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSaveFormData(false);
    }

    /** Opens the chosen search engine's home page unless a page is already shown. */
    public void startBrowsing() {
        if (getUrl() == null) {
            switch (SafeBrowsingUtils.getEngineType()) {
                case 2:
                    loadPage("https://www.bing.com");
                    break;
                case 3:
                    loadPage("https://search.yahoo.com");
                    break;
                default:
                    loadPage("https://www.google.com");
                    break;
            }
        }
    }

    public void loadPage(String url) {
        loadUrl(url);
    }

    public String getWebsiteUrl() {
        return getUrl();
    }

    public void stopPageLoading() {
        stopLoading();
        progressBar.setVisibility(GONE);
    }

    public void reloadPage() {
        reload();
    }

    public boolean canNavigateBack() {
        return canGoBack();
    }

    public void navigateBack() {
        goBack();
    }

    public void handleForward() {
        if (canGoForward()) {
            goForward();
        }
    }

    /** Erases the session: history, cache, form data, cookies and web storage. */
    public void resetPage() {
        stopPageLoading();
        loadUrl("about:blank");
        clearHistory();
        clearCache(true);
        clearFormData();
        pageTitle = null;
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
        }
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling up brings the bottom bar back (1), scrolling down hides it (2).
        if (listener != null && t != oldt) {
            listener.onScrollStateChanged(t < oldt ? 1 : 2);
        }
    }

    /**
     * The lookup is a network call, so it runs on its own thread; a verdict that arrives after the
     * user has moved to another page is dropped.
     */
    private void checkThreat(final String url) {
        final String host = SafeBrowsingUtils.extractHost(url == null ? "" : url);
        if (TextUtils.isEmpty(host) || url.startsWith("about:")) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int status = SafeBrowsingUtils.queryThreatStatus(host);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String current = getUrl();
                        if (listener != null && current != null
                                && host.equals(SafeBrowsingUtils.extractHost(current))) {
                            listener.onSafeStateChanged(status != STATUS_UNSAFE, status == STATUS_UNSAFE);
                        }
                    }
                });
            }
        }).start();
    }

    public interface WebViewListener {
        /** forwardAvailable tells whether there is a page to go forward to. */
        void onPageUrlChanged(boolean forwardAvailable, String url);

        void onLoadFinished(boolean isLoadFinished);

        /** 1: scrolled up, 2: scrolled down. */
        void onScrollStateChanged(int scrollPosition);

        void onSafeStateChanged(boolean isSafe, boolean isMalware);

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();
    }
}
