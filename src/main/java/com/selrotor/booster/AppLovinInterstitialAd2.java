package com.selrotor.booster;

import android.app.Activity;

public class AppLovinInterstitialAd2 extends InterstitialAdBase implements AdDisplayCallback {

    public AppLovinInterstitialAd2(AdConfig3 config) {
        super(config);
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        AdLog.i("AcbApplovinInterstitialAd", "on Ad released");
        // Show and removal both key on the first placement id, so both must see the same
        // AdPlacements.getIds(); an empty array throws.
        AppLovinInterstitialManager.getInstance().removeAd(AdPlacements.getIds()[0], this);
    }

    @Override
    public void show(Activity activity) {
        AdLog.i("AcbApplovinInterstitialAd", "showAd: " + AdPlacements.getIds()[0]);
        AppLovinInterstitialManager.getInstance().showAd(AdPlacements.getIds()[0], this);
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
