/*
 * Loads and shows Smaato interstitials through one process-wide manager. initialize keeps the
 * application context that loadAd needs. loadAd checks the network policy, then on the main thread
 * builds a fresh Interstitial, attaches a listener bound to the placement and starts an async
 * load. The listener maps ready, no-fill, show, landing-page and close events onto the base
 * class's success, failure, display, click and close handlers. showAd and dismissAd act on
 * whichever Interstitial the latest load created.
 */
package com.selrotor.booster;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import net.vallara.ads.adadapter.SmaatoInterstitialAdapter.SmaatoInterstitialAdapter;

public class SmaatoInterstitialManager extends AdManager {
    private static SmaatoInterstitialManager instance;
    public static String adapterName = "smaatoInterstitialAd";

    /**
     * Replaced by every loadAd, so showAd and dismissAd target the most recent request.
     */
    private Interstitial interstitialAd;

    private Context context;

    /**
     * Set just before each async load and ended by the ready or no-fill callback.
     */
    private String requestToken;

    private SmaatoInterstitialManager() {
    }

    /**
     * The second null check inside the lock keeps two threads that both saw null from creating two
     * managers.
     */
    public static SmaatoInterstitialManager getInstance() {
        if (instance == null) {
            synchronized (SmaatoInterstitialManager.class) {
                if (instance == null) {
                    instance = new SmaatoInterstitialManager();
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
        interstitialAd.show();
    }

    @Override
    protected void initialize(Application app, Handler backgroundHandler, Runnable completed) {

        context = app.getApplicationContext();
        initAdapter(backgroundHandler, completed);
    }


    @Override
    protected void loadAd(final String placement, final AdAdapter adapter) {
        final AdConfig3 config = ((SmaatoInterstitialAdapter)adapter).getConfig();
        // A disallowed network fails the load at once with error 14, without posting anything.
        if (NetworkChecker.isNetworkAllowed(context, config.getNetworks())) {
            ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    String appid = ConfigReader.getString("", new String[]{"adAdapter", "smaatointerstitial", "appid"});
                    if (!TextUtils.isEmpty(appid)) {
                        interstitialAd = new Interstitial(context);
                        interstitialAd.setInterstitialAdListener(createListener(placement));
                        // The config appid and the first placement id must both be decimal strings
                        // that fit a long.
                        interstitialAd.getAdSettings().setPublisherId(Long.parseLong(appid));
                        interstitialAd.getAdSettings().setAdspaceId(Long.parseLong(config.getPlacementIds()[0]));
                        // Failures while reporting the start go to the crash reporter and do not
                        // stop the load.
                        try {
                            ((BaseAdAdapter) adapter).reportStart();
                        } catch (Throwable th) {
                            try {
                                CrashReporter.getInstance().report(th);
                            } catch (Throwable ignoredException) {
                            }
                        }
                        requestToken = AdTraceSession.start("adapter_request_async", "vendor", "SMAATOINTERSTITIAL");

                        interstitialAd.asyncLoadNewBanner();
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

    private InterstitialAdListener createListener(final String placement) {

        return new InterstitialAdListener() {
            @Override
            public void onReadyToShow() {
                AdTraceSession.end(requestToken);
                // Success is reported from the main thread, whatever thread the SDK calls back on.
                ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.logDebug("AcbInmobiInterstitialManager", "onInterstitialLoaded is in = " + Thread.currentThread().getName());
                        if (AdLog.isDebug()) {
                            AdLog.logError("AcbInmobiInterstitialManager", "onInterstitialLoaded(), ad = " + interstitialAd);
                        }
                        if (interstitialAd == null) {
                            AdLog.logError("AcbInmobiInterstitialManager", "onInterstitialLoaded(), Load Success, But The ad is Null, Return!");
                            onLoadFailed(placement, AdErrorFactory.create("SmaatoInterstitial", "Smaato ad is null"));
                        } else {
                            AdLog.logError("AcbInmobiInterstitialManager", "onInterstitialLoaded(), Load Success, Smaato!");
                            onLoadSuccess(placement);
                        }
                    }
                });
            }

            @Override
            public void onFailedToLoadAd() {
                AdTraceSession.end(requestToken);
                AdLog.logError("AcbInmobiInterstitialManager", "onInterstitialFailed(), Load failed, Smaato! no fill");
                onLoadFailed(placement, AdErrorFactory.create("SmaatoInterstitial", "Smaato is no fill"));
            }

            // Opening the landing page counts as a click.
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
        // The field keeps referring to the destroyed Interstitial until the next loadAd replaces
        // it.
        interstitialAd.destroy();
    }
}
