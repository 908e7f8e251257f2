/*
 * Loads and shows InMobi interstitials for a singleton manager, with one stored interstitial per
 * placement id. init reuses InmobiCommon's shared SDK setup. loadAd checks the network policy,
 * then, on the shared ThreadManager handler, creates the interstitial with a listener that
 * forwards load, display, display-failure, click and dismiss events to the base-class hooks,
 * stores it and starts the request. showAd shows the stored interstitial for an id, and destroyAd
 * forgets it. init must run before loadAd, because the posted load task builds the interstitial
 * with the context that init saves.
 */
package com.selrotor.booster;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.adadapter.InmobiInterstitialAdapter.InmobiInterstitialAdapter;

public class InmobiInterstitialManager extends AdManager {
    /**
     * Application context saved by init and used when each interstitial is created.
     */
    private Context context;
    /**
     * Written by the posted load task and removed by destroyAd. A new load for the same id
     * replaces the entry.
     */
    private Map<String, InMobiInterstitial> interstitials = new HashMap<String, InMobiInterstitial>();
    private static InmobiInterstitialManager instance = null;
    /**
     * Trace id of the latest request. Load callbacks end whichever id is stored at the moment they
     * fire.
     */
    private String requestTraceId;

    public static InmobiInterstitialManager getInstance() {
        if (instance == null) {
            synchronized (InmobiInterstitialManager.class) {
                if (instance == null) {
                    instance = new InmobiInterstitialManager();
                }
            }
        }
        return instance;
    }

    private InmobiInterstitialManager() {

    }


    @Override
    protected void onAdReady(String placementId, AdAdapter adapter) {

    }


    @Override
    protected void destroyAd(String placementId, AdDisplayCallback callback) {
        // After removal, showAd does nothing for this id until another load stores an
        // interstitial.
        interstitials.remove(placementId);
    }

    @Override
    protected void init(final Application application, final Handler workerHandler, final Runnable initCompleteCB) {
        context = application.getApplicationContext();
        // InmobiCommon runs this callback on success and on failure alike, so the shared flag
        // picks between onSdkReady and onSdkFailed.
        InmobiCommon.initialize(application, new Runnable() {
            @Override
            public void run() {
                if (InmobiCommon.isInitialized()) {
                    onSdkReady(workerHandler, initCompleteCB);
                } else {
                    onSdkFailed(workerHandler, initCompleteCB);
                }
            }
        }, workerHandler);
    }

    @Override
    protected void loadAd(final String placementId, final AdAdapter adapter) {

        // The network check runs on the calling thread before anything is posted. A failed check
        // reports error code 14 immediately.
        AdConfig3 config = ((InmobiInterstitialAdapter) adapter).N_();
        if (!NetworkChecker.isNetworkAvailable(AppContext.getContext(), config.getNetworkPolicy())) {
            onLoadFailed(placementId, AdErrorFactory.fromCode(14));
            return;
        }
        // Creation and loading run on the shared ThreadManager handler rather than the caller's
        // thread, so failures caught below are reported from that thread.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The trimmed placement id must parse as a long; a non-numeric id throws and
                    // is reported as a vendor load failure.
                    final InMobiInterstitial inMobiInterstitial = new InMobiInterstitial(context, Long.parseLong(placementId.trim()), new InMobiInterstitial.InterstitialAdListener2() {

                        @Override
                        public void onAdWillDisplay(InMobiInterstitial ad) {
                            // onAdWillDisplay, onAdReceived, onAdRewardActionCompleted and
                            // onUserLeftApplication only log. The load outcome comes only from
                            // onAdLoadSucceeded and onAdLoadFailed.
                            AdLog.debug("AcbInmobiInterstitialManager", "=onAdWillDisplay");
                        }

                        @Override
                        public void onAdLoadSucceeded(InMobiInterstitial ad) {
                            AdTraceSession.end(requestTraceId);
                            AdLog.debug("AcbInmobiInterstitialManager", "=onAdLoadSucceeded");
                            InmobiInterstitialManager.this.onAdLoaded(placementId);
                        }

                        @Override
                        public void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> map) {
                            AdLog.debug("AcbInmobiInterstitialManager", "=onAdInteraction");
                            InmobiInterstitialManager.this.onAdClicked(placementId);
                        }

                        @Override
                        public void onAdReceived(InMobiInterstitial ad) {
                            AdLog.debug("AcbInmobiInterstitialManager", "=onAdReceived");
                        }

                        @Override
                        public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                            AdTraceSession.end(requestTraceId);
                            AdLog.debug("AcbInmobiInterstitialManager", "=onAdLoadFailed");
                            AdError2 adError = AdErrorFactory.fromVendor("InmobiInterstitial", status.getMessage());
                            InmobiInterstitialManager.this.onLoadFailed(placementId, adError);
                        }

                        @Override
                        public void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> map) {
                            AdLog.debug("AcbInmobiInterstitialManager", "=onAdRewardActionCompleted");
                        }

                        @Override
                        public void onAdDisplayed(InMobiInterstitial ad) {
                            AdLog.debug("AcbInmobiInterstitialManager", "=onAdDisplayed");
                            // The outer-class qualifier is required for onAdDisplayed and
                            // onAdDismissed, because the listener's same-named methods would
                            // otherwise hide the manager's.
                            InmobiInterstitialManager.this.onAdDisplayed(placementId);
                        }

                        @Override
                        public void onAdDisplayFailed(InMobiInterstitial ad) {
                            AdLog.debug("AcbInmobiInterstitialManager", "=onAdDisplayFailed");
                            // A display failure goes to onDisplayFailed with a fixed message,
                            // separate from load failures.
                            InmobiInterstitialManager.this.onDisplayFailed(placementId, AdErrorFactory.fromVendor("InmobiInterstitial", "Ad Display Failed"));
                        }

                        @Override
                        public void onAdDismissed(InMobiInterstitial ad) {
                            AdLog.debug("AcbInmobiInterstitialManager", "=onAdDismissed");
                            InmobiInterstitialManager.this.onAdDismissed(placementId);
                        }

                        @Override
                        public void onUserLeftApplication(InMobiInterstitial ad) {
                            AdLog.debug("AcbInmobiInterstitialManager", "=onUserLeftApplication");
                        }
                    });
                    // The interstitial is stored before load() so that showAd can find it by
                    // placement id.
                    interstitials.put(placementId, inMobiInterstitial);
                    // A reportStart failure is logged and swallowed, so the request still starts.
                    try {
                        ((BaseAdAdapter) adapter).reportStart();
                    } catch (Throwable thr) {
                        try {
                            CrashReporter.getInstance().logException(thr);
                        } catch (Throwable ex) {
                        }
                    }
                    // The trace begins just before load() and ends in whichever load callback
                    // fires.
                    requestTraceId = AdTraceSession.begin("adapter_request_async", "vendor", "INMOBIINTERSTITIAL");
                    inMobiInterstitial.load();
                } catch (Throwable e) {
                    AdError2 adError = AdErrorFactory.fromVendor("Inmobiinterstitial", e.getMessage());
                    InmobiInterstitialManager.this.onLoadFailed(placementId, adError);
                }
            }
        });
    }

    @Override
    protected void showAd(String placementId, AdDisplayCallback callback) {
        // An unknown id does nothing and produces no callback. Otherwise, display and dismiss
        // results arrive through the listener set in loadAd.
        if (interstitials.containsKey(placementId)) {
            InMobiInterstitial inMobiInterstitial = interstitials.get(placementId);
            inMobiInterstitial.show();
        }
    }
}
