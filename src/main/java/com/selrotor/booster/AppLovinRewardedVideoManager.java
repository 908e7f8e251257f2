/*
 * Adapts AppLovin rewarded video to the AdManager lifecycle, with two load-and-show paths chosen
 * by the config's biddingIds. On the bidding path, loadAd fetches an ad by token through the ad
 * service and a per-placement listener caches it in loadedAds; showAd then plays it in a newly
 * created incentivized interstitial. On the default path, one AppLovinIncentivizedInterstitial per
 * placement id, kept in rewardedAds, both preloads and shows the ad, and readiness is asked of it
 * directly. Both show paths turn playback, display, hide and click events into onAdRewarded,
 * onAdDisplayed, onAdDismissed and onAdClicked for the placement.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.adadapter.ApplovinRewardedVideoAdapter.ApplovinRewardedVideoAdapter;

public class AppLovinRewardedVideoManager extends AdManager {

    /**
     * Lazily created singleton; see getInstance.
     */
    private static AppLovinRewardedVideoManager instance;
    /**
     * Bidding-path load listeners, one per placement id and reused across loads.
     */
    private Map<String, AppLovinAdLoadListener> loadListeners = new HashMap<>();
    /**
     * Ads received on the bidding path only; the default path never writes here, and no method in
     * this class removes entries.
     */
    private Map<String, AppLovinAd> loadedAds = new HashMap<>();
    /**
     * Trace id of the most recent load request, stopped when that request's listener reports.
     */
    private String requestTrace;
    /**
     * Zone-based rewarded objects keyed by placement id, created on demand by getRewardedAd and
     * kept for later loads and shows.
     */
    private Map<String, AppLovinIncentivizedInterstitial> rewardedAds = new HashMap<>();

    protected AppLovinRewardedVideoManager() {
    }

    /**
     * Returns the stored object for placementId, or creates one with placementId as its zone id
     * and stores it, so load and show on the default path act on the same instance.
     */
    private AppLovinIncentivizedInterstitial getRewardedAd(String placementId) {
        AppLovinIncentivizedInterstitial ad = rewardedAds.get(placementId);
        if (ad == null) {
            ad = AppLovinIncentivizedInterstitial.create(placementId, AppLovinSdk.getInstance(AppContext.getContext()));
            rewardedAds.put(placementId, ad);
        }
        return ad;
    }

    public static AppLovinRewardedVideoManager getInstance() {
        if (instance == null) {
            synchronized (AppLovinRewardedVideoManager.class) {
                if (instance == null) {
                    instance = new AppLovinRewardedVideoManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void initSdk(final Application application, final Handler handler, final Runnable loadRewardRunnable) {

        // No dialog or other object is created here; the result of isInitialized() alone decides
        // success or failure.
        AppLovinHelper.initializeSdk(application, new Runnable() {
            @Override
            public void run() {
                if (AppLovinHelper.isInitialized()) {
                    onInitSucceeded(handler, loadRewardRunnable);
                } else {
                    onInitFailed(handler, loadRewardRunnable);
                }
            }
        }, handler);
    }

    /**
     * The first call per placement creates and stores the listener, which captures placementId;
     * later calls return that same listener.
     */
    private AppLovinAdLoadListener createLoadListener(final String placementId) {
        AppLovinAdLoadListener loadListener = loadListeners.get(placementId);
        if (loadListener == null) {
            loadListener = new AppLovinAdLoadListener() {
                @Override
                public void adReceived(final AppLovinAd appLovinAd) {
                    if (AdLog.isEnabled()) {
                        AdLog.debug("AcbApplovinRewardedVideoManager", "adReceived(), appLovinAd = " + appLovinAd);
                    }
                    // A success callback with a null ad becomes a load failure with error code 20,
                    // and nothing is cached.
                    if (appLovinAd == null) {
                        AdLog.debug("AcbApplovinRewardedVideoManager", "adReceived(), Load Success, But The ad is Null, Return!");
                        onAdLoadFailed(placementId, AdErrorFactory.fromCode(20));
                        return;
                    }
                    AdLog.debug("AcbApplovinRewardedVideoManager", "adReceived(), Load Success, AppLovinAd!");
                    AdTraceSession.stopTrace(requestTrace);
                    // Stored before onAdLoaded so that a show reached from that notification finds
                    // the ad.
                    loadedAds.put(placementId, appLovinAd);
                    onAdLoaded(placementId);
                }


                @Override
                public void failedToReceiveAd(int i) {
                    AdTraceSession.stopTrace(requestTrace);
                    onAdLoadFailed(placementId, AdErrorFactory.fromVendor("ApplovinInterstitial", AppLovinHelper.getErrorMessage(i)));
                }

            };
            loadListeners.put(placementId, loadListener);
        }

        return loadListener;
    }


    /**
     * Does nothing: a request already sent is left to report through its listener.
     */
    @Override
    protected void cancelLoad(String placementId, AdAdapter adapter) {
    }

    @Override
    protected void loadAd(final String placementId, AdAdapter adapter) {

        ApplovinRewardedVideoAdapter rewardedVideoAdapter = (ApplovinRewardedVideoAdapter) adapter;
        AdConfig3 adConfig = rewardedVideoAdapter.getVendorConfig();
        // The bidding path loads by the token stored under fbpayload and skips the network-mode
        // check and the startPending call made on the default path.
        if ("FACEBOOK".equals(adConfig.getBiddingConfig().get("biddingIds"))) {  //fb bidding
            AppLovinAdService appLovinAdService = AppLovinSdk.getInstance(AppContext.getContext()).getAdService();
            appLovinAdService.loadNextAdForAdToken((String) adConfig.getBiddingPayloads().get("fbpayload"), createLoadListener(placementId));
        } else {  //applovin default
            // If the placement's object already holds a ready ad, the load succeeds at once, with
            // no new request or trace.
            if (getRewardedAd(placementId).isAdReadyToDisplay()) {
                onAdLoaded(placementId);
            } else if (NetworkChecker.isNetworkAllowed(AppContext.getContext(), adConfig.getNetworkMode())) {
                // A failure in startPending is only reported to CrashReporter; the preload still
                // goes ahead.
                try {
                    ((BaseAdAdapter) adapter).startPending();
                } catch (Throwable e) {
                    try {
                        CrashReporter.getInstance().logException(e);
                    } catch (Throwable ignored) {
                    }
                }
                requestTrace = AdTraceSession.startTrace("adapter_request_async", "vendor", "APPLOVINREWARD");
                // The preloaded ad stays inside the rewarded object rather than in loadedAds,
                // which is why showAd checks readiness on the same object.
                getRewardedAd(placementId).preload(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {

                        AdLog.info("AcbApplovinRewardedVideoManager", "AppLovin Rewarded Video Ad received");
                        AdTraceSession.stopTrace(requestTrace);
                        onAdLoaded(placementId);
                    }

                    @Override
                    public void failedToReceiveAd(int i) {

                        AdTraceSession.stopTrace(requestTrace);
                        onAdLoadFailed(placementId, AdErrorFactory.fromVendor("ApplovinRewardedVideo", AppLovinHelper.getErrorMessage(i)));
                    }
                });
            } else {
                // When NetworkChecker rejects the configured network mode, no request is made and
                // the load fails with error code 14.
                onAdLoadFailed(placementId, AdErrorFactory.fromCode(14));
            }
        }
    }

    /**
     * Nothing is released: entries stay in rewardedAds and loadedAds.
     */
    @Override
    protected void releaseAd(String placementId, AdDisplayCallback callback) {
    }

    @Override
    protected void showAd(final String placementId, AdDisplayCallback displayCallback) {
        // The display callback must be an AppLovinRewardedAd to read its config. The zone path
        // also casts it to AdClickEvent.
        AdConfig3 adConfig = ((AppLovinRewardedAd) displayCallback).getConfig();
        // Bidding path: a new incentivized interstitial is created for each show and given the ad
        // cached by the load listener, with no readiness check.
        if ("FACEBOOK".equals(adConfig.getBiddingConfig().get("biddingIds"))) {  //fb bidding
            AppLovinIncentivizedInterstitial fbRewardedAd = AppLovinIncentivizedInterstitial.create(AppContext.getContext());
            // The null argument fills the SDK's reward listener slot; the reward comes only from
            // videoPlaybackEnded.
            fbRewardedAd.show(loadedAds.get(placementId), AppContext.getContext(), null, new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                    AdLog.verbose("AcbApplovinRewardedVideoManager", "videoPlaybackBegan");
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                    AdLog.verbose("AcbApplovinRewardedVideoManager", "videoPlaybackEnded, percent = " + v);
                    // The flag b tells whether playback counted as fully watched; only then is the
                    // placement rewarded, whatever percent v holds.
                    if (b) {
                        onAdRewarded(placementId);
                    }
                }
            }, new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    AdLog.verbose("AcbApplovinRewardedVideoManager", "adDisplayed");
                    onAdDisplayed(placementId);
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    AdLog.verbose("AcbApplovinRewardedVideoManager", "adHidden");
                    onAdDismissed(placementId);
                }
            }, new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    AdLog.verbose("AcbApplovinRewardedVideoManager", "adClicked");
                    onAdClicked(placementId);
                }
            });
        } else {  //applovin default
            // If the object has no ready ad, showAd does nothing and raises no callback.
            if (getRewardedAd(placementId).isAdReadyToDisplay()) {
                // Muting is set SDK-wide just before playback, from the callback, which on this
                // path must also be an AdClickEvent.
                AppLovinSdk.getInstance(AppContext.getContext()).getSettings().setMuted(((AdClickEvent) displayCallback).isMuted());
                getRewardedAd(placementId).show(AppContext.getContext(), null, new AppLovinAdVideoPlaybackListener() {
                    @Override
                    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                        AdLog.verbose("AcbApplovinRewardedVideoManager", "videoPlaybackBegan");
                    }

                    @Override
                    public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                        AdLog.verbose("AcbApplovinRewardedVideoManager", "videoPlaybackEnded, percent = " + v);
                        if (b) {
                            onAdRewarded(placementId);
                        }
                    }
                }, new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        AdLog.verbose("AcbApplovinRewardedVideoManager", "adDisplayed");
                        onAdDisplayed(placementId);
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        AdLog.verbose("AcbApplovinRewardedVideoManager", "adHidden");
                        onAdDismissed(placementId);
                    }
                }, new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd appLovinAd) {
                        AdLog.verbose("AcbApplovinRewardedVideoManager", "adClicked");
                        onAdClicked(placementId);
                    }
                });
            }
        }
    }
}
