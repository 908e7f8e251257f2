/*
 * Adapts AppLovin interstitial ads to the AdManager lifecycle. initSdk builds one shared
 * interstitial dialog once AppLovinHelper reports the SDK initialized. loadAd requests an ad by
 * zone id or by bidding token, and the per-placement listener from createLoadListener caches the
 * result in loadedAds. showAd renders a cached ad through the shared dialog, and releaseAd drops
 * it. The dialog's click, display and hide events carry no placement of their own, so they are
 * reported against displayingPlacementId, which showAd sets just before rendering; initSdk must
 * have succeeded before showAd, since showAd uses interstitialDialog.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.adadapter.ApplovinInterstitialAdapter.ApplovinInterstitialAdapter;

public class AppLovinInterstitialManager extends AdManager {

    /**
     * Lazily created singleton; see getInstance.
     */
    private static AppLovinInterstitialManager instance;
    /**
     * One load listener per placement id, reused across loads so repeated loadAd calls for the
     * same placement share the same callbacks.
     */
    private Map<String, AppLovinAdLoadListener> loadListeners = new HashMap<>();
    /**
     * Ads received per placement id; a later load for the same id overwrites the entry, and
     * releaseAd removes it.
     */
    private Map<String, AppLovinAd> loadedAds = new HashMap<>();
    /**
     * Trace id of the most recent load request, stopped by the listener when the SDK reports a
     * received ad or a failure.
     */
    private String requestTrace;
    /**
     * Single dialog shared by all placements; null until initSdk's callback runs with the SDK
     * initialized.
     */
    private AppLovinInterstitialAdDialog interstitialDialog;
    /**
     * Placement id of the ad last passed to the shared dialog. Display events are reported
     * against it.
     */
    private String displayingPlacementId;

    protected AppLovinInterstitialManager() {
    }

    /**
     * Returns the stored listener for placementId, creating and storing it on first use. The
     * listener captures placementId, so its callbacks report against the placement it was created
     * for.
     */
    private AppLovinAdLoadListener createLoadListener(final String placementId) {
        AppLovinAdLoadListener loadListener = loadListeners.get(placementId);
        if (loadListener == null) {
            loadListener = new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    if (AdLog.isEnabled()) {
                        AdLog.debug("AcbApplovinInterstitialManager", "adReceived(), appLovinAd = " + appLovinAd);
                    }
                    // A success callback with a null ad is turned into a load failure with error
                    // code 20, and nothing is cached.
                    if (appLovinAd == null) {
                        AdLog.debug("AcbApplovinInterstitialManager", "adReceived(), Load Success, But The ad is Null, Return!");
                        onAdLoadFailed(placementId, AdErrorFactory.fromCode(20));
                        return;
                    }
                    AdLog.debug("AcbApplovinInterstitialManager", "adReceived(), Load Success, AppLovinAd!");
                    AdTraceSession.stopTrace(requestTrace);
                    // The ad is stored before onAdLoaded so that a show reached from that
                    // notification finds it in loadedAds.
                    loadedAds.put(placementId, appLovinAd);
                    onAdLoaded(placementId);
                }

                @Override
                public void failedToReceiveAd(int i) {
                    AdTraceSession.stopTrace(requestTrace);
                    // The SDK's integer error code is turned into text by AppLovinHelper before
                    // being wrapped as a vendor error.
                    onAdLoadFailed(placementId, AdErrorFactory.fromVendor("ApplovinInterstitial", AppLovinHelper.getErrorMessage(i)));
                }
            };
            loadListeners.put(placementId, loadListener);
        }

        return loadListener;
    }

    /**
     * Creates the single manager on first call under the class lock; later calls return the same
     * object.
     */
    public static AppLovinInterstitialManager getInstance() {
        if (instance == null) {
            synchronized (AppLovinInterstitialManager.class) {
                if (instance == null) {
                    instance = new AppLovinInterstitialManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void initSdk(final Application application, final Handler handler, final Runnable loadRewardRunnable) {

        // Success or failure is decided by AppLovinHelper.isInitialized() when this runnable runs,
        // not by the callback itself.
        AppLovinHelper.initializeSdk(application, new Runnable() {
            @Override
            public void run() {
                if (AppLovinHelper.isInitialized()) {
                    // The dialog is created once and its listeners read displayingPlacementId at
                    // event time, so every later show reuses this one dialog.
                    interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(application), application);
                    interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            // Events are keyed by the placement id of the ad last shown through
                            // the dialog.
                            onAdClicked(displayingPlacementId);
                        }
                    });
                    interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            AdLog.log("AppLovinAd is showed");
                            onAdDisplayed(displayingPlacementId);
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            AdLog.log("AppLovinAd is Hidden");
                            onAdDismissed(displayingPlacementId);
                        }
                    });
                    // Both outcomes pass the same handler and runnable on to the base class.
                    onInitSucceeded(handler, loadRewardRunnable);
                } else {
                    onInitFailed(handler, loadRewardRunnable);
                }
            }
        }, handler);
    }

    /**
     * Does nothing: a request already sent is left to report through its listener.
     */
    @Override
    protected void cancelLoad(String placementId, AdAdapter adapter) {
    }

    @Override
    protected void loadAd(String placementId, AdAdapter adapter) {
        // The adapter must be an ApplovinInterstitialAdapter; its vendor config supplies the
        // network mode and the bidding settings.
        AdConfig3 adConfig = ((ApplovinInterstitialAdapter) adapter).getVendorConfig();

        // When NetworkChecker rejects the configured network mode, no request is made and the load
        // fails at once with error code 14.
        if (NetworkChecker.isNetworkAllowed(AppContext.getContext(), adConfig.getNetworkMode())) {
            AppLovinAdService appLovinAdService = AppLovinSdk.getInstance(AppContext.getContext()).getAdService();

            // A failure in startPending is only reported to CrashReporter; the load still goes
            // ahead.
            try {
                ((BaseAdAdapter) adapter).startPending();
            } catch (Throwable e) {
                try {
                    CrashReporter.getInstance().logException(e);
                } catch (Throwable ignored) {
                }
            }
            requestTrace = AdTraceSession.startTrace("adapter_request_async", "vendor", "APPLOVININTERSTITIAL");
            // Bidding branch: when biddingIds equals the marker string, the ad is loaded from the
            // token stored under fbpayload; otherwise placementId is used as the zone id. Both
            // branches use the same per-placement listener.
            if ("FACEBOOK".equals(adConfig.getBiddingConfig().get("biddingIds"))) {
                appLovinAdService.loadNextAdForAdToken((String) adConfig.getBiddingPayloads().get("fbpayload"), createLoadListener(placementId));
            } else {
                appLovinAdService.loadNextAdForZoneId(placementId, createLoadListener(placementId));
            }

        } else {
            onAdLoadFailed(placementId, AdErrorFactory.fromCode(14));
        }
    }

    @Override
    protected void releaseAd(String placementId, AdDisplayCallback callback) {
        // Only drops the cached ad; the shared dialog and the placement's listener stay for reuse.
        loadedAds.remove(placementId);
    }

    @Override
    protected void showAd(String placementId, AdDisplayCallback displayCallback) {

        AppLovinAd appLovinAd = loadedAds.get(placementId);
        // With no loaded ad, showAd returns without any error callback.
        if (appLovinAd == null) {
            return;
        }
        // The display callback must be an AdClickEvent, otherwise this cast throws.
        AdClickEvent clickEvent = (AdClickEvent) displayCallback;

        // Muting is an SDK-wide setting, taken from the click event just before rendering so it
        // applies to this show.
        AppLovinSdk.getInstance(AppContext.getContext()).getSettings().setMuted(clickEvent.isMuted());

        // Must be set before showAndRender, because the dialog's listeners read it to choose the
        // placement for display, click and hide events.
        displayingPlacementId = placementId;
        interstitialDialog.showAndRender(loadedAds.get(placementId), placementId);
    }
}
