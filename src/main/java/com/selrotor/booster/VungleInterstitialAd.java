/*
 * Interstitial that relays VungleManager display events for its first placement id to the
 * InterstitialAdBase notifications. show only registers this object with VungleManager; no play
 * call is made in this class. Release unregisters before the base release.
 */
package com.selrotor.booster;

import android.app.Activity;

public class VungleInterstitialAd extends InterstitialAdBase implements AdManager.AdDisplayCallback {

    public VungleInterstitialAd(AdConfig3 adConfig) {
        super(adConfig);
    }

    @Override
    public void onAdClicked() {
        notifyAdClicked();
    }


    @Override
    protected void onRelease() {
        AdLog.d("AcbVungleInterstitialAd", " do release");
        VungleManager.getInstance().unregisterDisplayCallback(adConfig.getPlacementIds()[0], this);
        super.onRelease();
    }

    @Override
    public void show(Activity activity) {
        VungleManager.getInstance().registerDisplayCallback(adConfig.getPlacementIds()[0], this);
    }

    @Override
    public void onAdDisplayed() {
        notifyAdDisplayed();
    }

    @Override
    public void onAdClosed() {
        notifyInterstitialClosed();
    }

    @Override
    public void onRewarded() {
    }

    @Override
    public void onAdDisplayFailed(AdError2 adError) {
        notifyAdDisplayFailed(adError);
    }
}
