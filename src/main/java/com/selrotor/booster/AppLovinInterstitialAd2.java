package com.selrotor.booster;

import android.app.Activity;

public class AppLovinInterstitialAd2 extends InterstitialAdBase implements AdManager.AdDisplayCallback {

    public AppLovinInterstitialAd2(AdConfig3 config) {
        super(config);
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        AdLog.i("AcbApplovinInterstitialAd", "on Ad released");
        // Show and removal both key on the first placement id, so both must see the same
        // the config's placement ids; an empty array throws.
        AppLovinInterstitialManager.getInstance().removeAd(adConfig.getPlacementIds()[0], this);
    }

    @Override
    public void show(Activity activity) {
        AdLog.i("AcbApplovinInterstitialAd", "showAd: " + adConfig.getPlacementIds()[0]);
        AppLovinInterstitialManager.getInstance().requestShow(adConfig.getPlacementIds()[0], this);
    }

    @Override
    public void onAdDisplayFailed(AdError2 error) {
        notifyAdDisplayFailed(error);
    }

    @Override
    public void onAdClicked() {
        notifyAdClicked();
    }

    @Override
    public void onAdClosed() {
        notifyAdClosed();
    }

    @Override
    public void onAdDisplayed() {
        notifyAdDisplayed();
    }

    /**
     * Rewards are ignored for interstitials.
     */
    @Override
    public void onAdRewarded() {

    }
}
