/*
 * Interstitial that plays a Unity ad for its first placement id and relays display events from the
 * shared UnityAdsAdapter (display, click, close, failure) to the InterstitialAdBase notifications;
 * reward events are ignored. This object is registered for events after UnityAds.show is called,
 * and onRelease removes it.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.unity3d.ads.UnityAds;

public class UnityInterstitialAd extends InterstitialAdBase implements AdManager.AdDisplayCallback {

    public UnityInterstitialAd(AdConfig3 adConfig) {
        super(adConfig);
    }

    @Override
    public void show(Activity activity) {
        AdLog.d("AcbUnityInterstitialAd", "onShow: " + adConfig.getPlacementIds()[0]);

        String placementId = adConfig.getPlacementIds()[0];

        // If the SDK is not ready, nothing is shown and nothing is registered, so no display event
        // or failure reaches this ad.
        if(UnityAds.isReady(placementId)) {
            UnityAds.show(activity, placementId);
            // Registration uses the same first placement id that the adapter's SDK listener
            // reports events under.
            UnityAdsAdapter.getInstance().registerDisplayCallback(adConfig.getPlacementIds()[0], this);
        } else {
            AdLog.d(this.getClass().getSimpleName(), "Unity Ad still not ready");
        }
    }


    @Override
    public void onRelease() {
        super.onRelease();
        AdLog.d("AcbUnityInterstitialAd", "on Ad released");
        UnityAdsAdapter.getInstance().unregisterDisplayCallback(adConfig.getPlacementIds()[0], this);
    }

    @Override
    public void onAdClicked() {
        AdLog.d("AcbUnityInterstitialAd", "onAdClicked");
        notifyAdClicked();
    }

    @Override
    public void onAdClosed() {
        AdLog.d("AcbUnityInterstitialAd", "onAdClosed");
        notifyInterstitialClosed();
    }

    @Override
    public void onAdDisplayed() {
        AdLog.d("AcbUnityInterstitialAd", "onAdDisplayed");
        notifyAdDisplayed();
    }

    @Override
    public void onAdDisplayFailed(AdError2 adError) {
        AdLog.d("AcbUnityInterstitialAd", "onAdDisplayFailed");
        notifyAdDisplayFailed(adError);
    }

    @Override
    public void onRewarded() {
    }
}
