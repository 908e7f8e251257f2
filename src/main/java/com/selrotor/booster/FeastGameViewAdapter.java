/*
 * Binds a FeastWebView to an HTML5 game. attach copies cpid and the ad switch from the model,
 * configures WebSettings, exposes a GameBridge to page script as "H5GameBridge" and loads the game
 * URL. Script calls come back through the bridge callback, which hops onto the view's thread with
 * webView.post. From there it answers script invocations, forwards finish and close requests to
 * the listener, and loads or shows ads through a per-attach FeastAdManager. It also reports ad
 * chances and custom events to EventTracker2. setModel must run before attach, and release drops
 * the ad manager, view and listener.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import java.util.Map;

import net.vallara.feast.model.request.FeastListResponse;
import net.vallara.feast.ui.FeastView;
import net.vallara.feast.ui.FeastWebView;

public class FeastGameViewAdapter implements FeastViewAdapter {
    /**
     * Set by attach and cleared by release. Every bridge callback checks it, so calls that arrive
     * after release do nothing.
     */
    private FeastWebView webView;
    private FeastGameModel gameModel;
    private FeastAdManager adManager;
    private WebSettings settings;
    /**
     * Copied from the model in attach and captured by the bridge, the event tracker and the web
     * client.
     */
    private int cpid;
    private FeastView.Listener listener;
    /**
     * Chooses the "...FeastADView..." variant of each ad source label instead of
     * "...FeastView...".
     */
    private boolean adEnabled;

    /**
     * Receives game-finished and close requests, always delivered through a post on the attached
     * view.
     */
    public void setListener(FeastView.Listener listener) {
        this.listener = listener;
    }


    @Override
    public void attach(final Activity activity, final FeastWebView webView) {
        this.webView = webView;
        if (this.gameModel != null) {
            this.cpid = this.gameModel.getCpid();
            this.adEnabled = FlagUtils.isTrue(this.gameModel.getAdSwitch());
        }

        FeastListResponse.DataBean.FeastBean feastBean = this.gameModel.getFeastBean();

        // A fresh ad manager is created on every attach, and release() is what frees it.
        adManager = new FeastAdManager();

        //Sets the bridge between h5 game and SDK.
        GameBridge gameBridge = new GameBridge(cpid);
        // The callback reads the adapter's fields when it is called, not when it is created, so
        // state cleared by release is seen by later bridge calls.
        gameBridge.setCallback(new GameBridgeCallback() {
            @Override
            public void didInitialize() {
                DebugLogger.d("FeastGameViewAdapter", "didInitialize");
            }

            // Answers a script invocation by calling HighFive._invokeDidFinish in the page. data
            // is inserted as a raw script expression, so a null becomes the literal null. For
            // example, invokeId "7" with data {"ok":1} gives
            // HighFive._invokeDidFinish('7',{"ok":1}).
            @Override
            public void evalJSHandlerWithAction(final String invokeId, final String data) {
                DebugLogger.d("FeastGameViewAdapter", "evalJSHandlerWithAction");
                if (FeastGameViewAdapter.this.webView != null) {
                    FeastGameViewAdapter.this.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Failures are logged, not rethrown, because this runs as a posted
                            // task on the view's thread.
                            try {
                                String dataString = data;
                                if (data == null) {
                                    dataString = "null";
                                }
                                String jsString = "HighFive._invokeDidFinish('" + invokeId + "'," + dataString + ")";
                                DebugLogger.d("FeastGameViewAdapter", jsString);

                                // evaluateJavascript exists from KITKAT. Older versions run the
                                // same script through a javascript: URL.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    FeastGameViewAdapter.this.webView.evaluateJavascript(jsString, null);
                                } else {
                                    FeastGameViewAdapter.this.webView.loadUrl("javascript:" + jsString);
                                }
                            } catch (Exception e) {
                                DebugLogger.e("FeastGameViewAdapter", e.toString());
                            }
                        }
                    });
                }
            }

            @Override
            public void onGameStarted() {
            }

            @Override
            public void onGameFinished() {
                // Checks and posts on the currently attached view
                if (listener != null && FeastGameViewAdapter.this.webView != null) {
                    // Posting keeps listener calls on the view's thread, even though bridge
                    // callbacks may arrive from elsewhere.
                    FeastGameViewAdapter.this.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGameFinished();
                        }
                    });
                }
            }

            @Override
            public void runOnUiThread(Runnable runnable) {
                // The runnable is dropped silently once release has cleared the view.
                if (FeastGameViewAdapter.this.webView != null) {
                    FeastGameViewAdapter.this.webView.post(runnable);
                }
            }

            @Override
            public void onGamePaused() {
            }

            @Override
            public FeastGameViewAdapter getAdapter() {
                return FeastGameViewAdapter.this;
            }

            // Does nothing if there is no model or if release has cleared the ad manager. The
            // placement comes from the model for the interstitial type.
            @Override
            public void loadInterstitialAd(ResultCallback<String> callback) {
                DebugLogger.d("FeastGameViewAdapter", "loadInterstitialAd");
                if (gameModel != null && adManager != null) {
                    String adPlacement = gameModel.getAdPlacement(PlacementType.INTERSTITIAL);
                    adManager.loadInterstitialAd(cpid, adPlacement, callback, null);
                }
            }

            @Override
            public void showInterstitialAd(final ResultCallback<String> callback) {
                DebugLogger.d("FeastGameViewAdapter", "showInterstitialAd");
                if (FeastGameViewAdapter.this.webView != null) {
                    FeastGameViewAdapter.this.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the same label pair as the INTERSTITIAL case of
                            // adShowChanceArrived, so recorded chances and shows match.
                            String from = "0_DonePage_FeastViewOnpause";
                            if (adEnabled) {
                                from = "0_DonePage_FeastADViewOnpause";
                            }
                            adManager.showInterstitialAd(activity, cpid, from, callback, null);
                        }
                    });
                }
            }

            // Uses the model's rewarded-video placement and is skipped once release has cleared
            // the ad manager.
            @Override
            public void loadRewardedVideo(ResultCallback<String> callback) {
                DebugLogger.d("FeastGameViewAdapter", "loadRewardedVideo");
                String adPlacement = gameModel.getAdPlacement(PlacementType.REWARDED_VIDEO);
                if (adManager != null) {
                    adManager.loadRewardedVideo(cpid, adPlacement, callback, null);
                }
            }

            @Override
            public void showRewardedVideo(final RewardCallback callback) {
                DebugLogger.d("FeastGameViewAdapter", "showRewardedVideo");
                if (FeastGameViewAdapter.this.webView != null) {
                    FeastGameViewAdapter.this.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the same label pair as the REWARDED_VIDEO case of
                            // adShowChanceArrived.
                            String from = "0_Rewarded_FeastViewRewardVideo";
                            if (adEnabled) {
                                from = "0_Rewarded_FeastADViewRewardVideo";
                            }
                            adManager.showRewardedVideo(activity, cpid, from, callback, null);
                        }
                    });
                }
            }

            @Override
            public void onStartImpressions(int startImpressions) {
                //NOOP
            }

            @Override
            public void onCloseRequested() {
                if (listener != null && FeastGameViewAdapter.this.webView != null) {
                    FeastGameViewAdapter.this.webView.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCloseRequested();
                        }
                    });
                }

            }

            @Override
            public void adShowChanceArrived(boolean onPage, PlacementType placementType) {
                DebugLogger.d("FeastGameViewAdapter", "adShowChanceArrived=" + placementType.toString());
                String from = null;
                switch (placementType) {
                    case INTERSTITIAL:
                        from = "0_DonePage_FeastViewOnpause";
                        if (adEnabled) {
                            from = "0_DonePage_FeastADViewOnpause";
                        }
                        DebugLogger.d("FeastGameViewAdapter", "adShowChanceArrived2=" + placementType.toString());
                        InterstitialAdManager.getInstance().recordAdChance(from);
                        break;
                    case REWARDED_VIDEO:
                        from = "0_Rewarded_FeastViewRewardVideo";
                        if (adEnabled) {
                            from = "0_Rewarded_FeastADViewRewardVideo";
                        }
                        DebugLogger.d("FeastGameViewAdapter", "adShowChanceArrived1=" + placementType.toString());
                        RewardedVideoManager.getInstance().recordAdChance(from);
                        break;
                    default:
                        break;
                }
                // The placement extras are built first and then merged with the common parameters
                // before tracking.
                Map<String, Object> extras = EventParams.forPlacement(BoosterSdk.getInstance().getContext(), from);
                Map<String, Object> eventParam = EventParams.withCommonParams(BoosterSdk.getInstance().getContext(), extras);
                EventTracker2.get(cpid).trackEvent("Feast_Ad_Chance", placementType.toString(), eventParam);
            }

            @Override
            public void onCustomEvent(Map<String, Object> extras) {
                // Passes the page's map through with the common parameters added, under an empty
                // label.
                Map<String, Object> eventParam = EventParams.withCommonParams(BoosterSdk.getInstance().getContext(), extras);
                EventTracker2.get(cpid).trackEvent("Feast_Custom_Event", "", eventParam);
            }
        });

        // Pages may load file URLs but may not use file URLs to reach other files or other
        // origins. The app cache is capped at 1024*1024*8 = 8,388,608 bytes in the app's cache
        // directory. Script and DOM storage are on because the game runs as a web page.
        settings = webView.getSettings();
        if (settings != null) {
            settings.setAllowFileAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
            settings.setAllowContentAccess(true);
            settings.setAppCacheMaxSize(1024 * 1024 * 8);
            settings.setAppCachePath(BoosterSdk.getInstance().getContext().getCacheDir().getAbsolutePath());
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            // Mixed-content mode only exists from LOLLIPOP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }

        // Page scripts reach the bridge under this name. It is registered before the game URL is
        // loaded below.
        webView.addJavascriptInterface(gameBridge, "H5GameBridge");
        webView.setWebViewClient(new GameWebViewClient(BoosterSdk.getInstance().getContext(), cpid, gameModel.getGameName(), gameModel.getAdSwitch(), gameModel.getGameId()));
        webView.setCpid(cpid);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Console output is logged with its line and source, and returning true marks the
                // message as handled.
                DebugLogger.d("FeastGameViewAdapter", "consoleMessage: " + cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }
        });

        // Without a feast entry, no page is loaded.
        if (feastBean != null) {
            webView.loadUrl(feastBean.getUrl());
        }
    }

    public int getCpid() {
        return cpid;
    }

    /**
     * Casts the model, so a FeastModel of another kind throws ClassCastException here.
     */
    public void setModel(FeastModel model) {
        this.gameModel = (FeastGameModel) model;
    }

    public FeastModel getModel() {
        return this.gameModel;
    }

    @Override
    public void release() {
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }
        if (webView != null) {
            if (webView.getSettings() != null) {
                webView.getSettings().setJavaScriptEnabled(false);
            }
        }
        webView = null;
        listener = null;
        settings = null;
    }
}
