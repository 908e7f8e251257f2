/*
 * Loads and shows Smaato VAST video interstitials through one process-wide manager. initialize
 * keeps the application context used to build each Video. loadAd checks the network policy, then
 * on the main thread creates a fresh auto-playing Video, attaches a listener bound to the
 * placement and starts an async load. The listener maps ready, no-fill, show, landing-page and
 * close events onto the base class's success, failure, display, click and close handlers. showAd
 * and dismissAd act on whichever Video the latest load created.
 */
package com.selrotor.booster;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.Video;

import net.vallara.ads.adadapter.SmaatovideoInterstitialAdapter.SmaatovideoInterstitialAdapter;

public class SmaatoVideoInterstitialManager extends AdManager {
    private static SmaatoVideoInterstitialManager instance;
    public static String adapterName = "smaatovideoInterstitialAd";

    private Context context;

    /**
     * Replaced by every loadAd, so showAd and dismissAd target the most recent request.
     */
    private Video videoAd;
    /**
     * Set just before each async load and ended by the ready or no-fill callback.
     */
    private String requestToken;

    private SmaatoVideoInterstitialManager() {
    }

    /**
     * The second null check inside the lock keeps two threads that both saw null from creating two
     * managers.
     */
    public static SmaatoVideoInterstitialManager getInstance() {
        if (instance == null) {
            synchronized (SmaatoVideoInterstitialManager.class) {
                if (instance == null) {
                    instance = new SmaatoVideoInterstitialManager();
                }
            }
        }
        return instance;
    }


    @Override
    protected void onLoadCanceled(String placement, AdAdapter adapter) {

    }

    @Override
    protected void showAd(String placement, AdDisplayCallback callback) {
        // placement and callback are unused here; display is reported later through the listener's
        // onWillShow.
        videoAd.show();
    }

    @Override
    protected void initialize(Application app, Handler backgroundHandler, Runnable completed) {

        context = app.getApplicationContext();
        initAdapter(backgroundHandler, completed);
    }


    @Override
    protected void loadAd(final String placement, final AdAdapter adapter) {
        final AdConfig3 config = ((SmaatovideoInterstitialAdapter)adapter).getConfig();
        // The network check reads AppContext.getContext(), while the Video itself is built from
        // the context stored by initialize. A disallowed network fails at once with error 14.
        if (NetworkChecker.isNetworkAllowed(AppContext.getContext(), config.getNetworks())) {
            ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    String appid = ConfigReader.getString("", new String[]{"adAdapter", "smaatovideointerstitial", "appid"});
                    if (!TextUtils.isEmpty(appid)) {
                        videoAd = new Video(context);
                        videoAd.setVastAdListener(createListener(placement));
                        // The config appid and the first placement id must both be decimal strings
                        // that fit a long.
                        videoAd.getAdSettings().setPublisherId(Long.parseLong(appid));
                        videoAd.getAdSettings().setAdspaceId(Long.parseLong(config.getPlacementIds()[0]));
                        videoAd.setAutoPlay(true);
                        // Failures while reporting the start go to the crash reporter and do not
                        // stop the load.
                        try {
                            ((BaseAdAdapter) adapter).reportStart();
                        } catch (Throwable th) {
                            try {
                                CrashReporter.getInstance().report(th);
                            } catch (Throwable ignored) {
                            }
                        }
                        requestToken = AdTraceSession.start("adapter_request_async", "vendor", "SMAATOVIDEOINTERSTITIAL");
                        videoAd.asyncLoadNewBanner();
                    } else {
                        // An empty or missing appid fails the load with error 15, reported from
                        // the main thread.
                        onLoadFailed(placement, AdErrorFactory.create(15));
                    }
                }
            });

        } else {
            onLoadFailed(placement, AdErrorFactory.create(14));
        }
    }

    private VASTAdListener createListener(final String placement) {

        return new VASTAdListener() {

            @Override
            public void onReadyToShow() {
                AdTraceSession.end(requestToken);
                // Success is reported from the main thread, whatever thread the SDK calls back on.
                ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.logDebug("AcbInmobiInterstitialManager", "onVideoLoaded is in = " + Thread.currentThread().getName());
                        if (AdLog.isDebug()) {
                            AdLog.logError("AcbInmobiInterstitialManager", "onVideoLoaded(), ad = " + videoAd);
                        }
                        if (videoAd == null) {
                            AdLog.logError("AcbInmobiInterstitialManager", "onVideoLoaded(), Load Success, But The ad is Null, Return!");
                            onLoadFailed(placement, AdErrorFactory.create("SmaatoInterstitial", "Smaato ad is null"));
                        } else {
                            AdLog.logError("AcbInmobiInterstitialManager", "onVideoLoaded(), Load Success, Smaato!");
                            onLoadSuccess(placement);
                        }
                    }
                });
            }

            @Override
            public void onFailedToLoadAd() {
                AdTraceSession.end(requestToken);
                AdLog.logError("AcbInmobiInterstitialManager", "onVideoFailed(), Load failed, Smaato! no fill");
                onLoadFailed(placement, AdErrorFactory.create("SmaatoInterstitial", "Smaato is no fill"));
            }

            @Override
            public void onWillOpenLandingPage() {
                handleClick(placement);
            }

            @Override
            public void onWillClose() {
                handleClose(placement);
            }

            @Override
            public void onWillShow() {
                handleDisplay(placement);
            }
        };
    }


    @Override
    protected void dismissAd(String placement, AdDisplayCallback callback) {
        // The field keeps referring to the destroyed Video until the next loadAd replaces it.
        videoAd.destroy();
    }
}
