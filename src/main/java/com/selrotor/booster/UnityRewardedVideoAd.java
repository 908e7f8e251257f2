/*
 * Rewarded video that plays a Unity ad for its first placement id and relays events from the
 * shared UnityAdsAdapter to the RewardedAdBase notifications, including the reward. This object
 * registers after UnityAds.show and unregisters both when the ad closes and when it is released.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.unity3d.ads.UnityAds;

public class UnityRewardedVideoAd extends RewardedAdBase implements AdManager.AdDisplayCallback {


    public UnityRewardedVideoAd(AdConfig3 adConfig) {
        super(adConfig);
    }

    @Override
    public void show(Activity activity) {
        AdLog.d("AcbUnityRewardedVideoAd", "onShow: " + adConfig.getPlacementIds()[0]);

        String placementId = adConfig.getPlacementIds()[0];

        // When the SDK is not ready, only a log line is written; no failure is reported and no
        // callback is registered.
        if(UnityAds.isReady(placementId)) {
            UnityAds.show(activity, placementId);
            UnityAdsAdapter.getInstance().registerDisplayCallback(adConfig.getPlacementIds()[0], this);
        } else {
            AdLog.d(this.getClass().getSimpleName(), "Unity Ad still not ready");
        }

    }

    @Override
    public void onRelease() {
        super.onRelease();
        AdLog.d("AcbUnityRewardedVideoAd", "on Ad released");
        // Release also unregisters, which covers ads released without ever closing.
        UnityAdsAdapter.getInstance().unregisterDisplayCallback(adConfig.getPlacementIds()[0], this);
    }

    @Override
    public void onAdClicked() {
        AdLog.d("AcbUnityRewardedVideoAd", "onAdClicked");
        notifyRewardedClicked();
    }

    @Override
    public void onAdClosed() {
        AdLog.d("AcbUnityRewardedVideoAd", "onAdClosed");
        // The base class hears of the close first; then this ad stops hearing the adapter.
        notifyRewardedClosed();
        UnityAdsAdapter.getInstance().unregisterDisplayCallback(adConfig.getPlacementIds()[0], this);
    }

    @Override
    public void onAdDisplayed() {
        AdLog.d("AcbUnityRewardedVideoAd", "onAdDisplay");
        notifyRewardedDisplayed();
    }

    @Override
    public void onAdDisplayFailed(AdError2 adError) {
        AdLog.d("AcbUnityRewardedVideoAd", "onAdDisplayFailed");
        notifyRewardedFailed(adError);
    }

    @Override
    public void onRewarded() {
        AdLog.d("AcbUnityRewardedVideoAd", "onRewarded");
        notifyRewarded();
    }
}
