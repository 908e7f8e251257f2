/*
 * Connects one ironSource interstitial placement to the interstitial ad base. onAdShown registers
 * this ad with the manager under the config's first placement id, after which the manager's
 * display, dismiss, click and failure callbacks become the base notifications. release runs the
 * base release first and then removes the registration.
 */
package com.selrotor.booster;

import android.app.Activity;

public class IronsourceInterstitialAd extends InterstitialAdBase implements AdManager.AdDisplayCallback {
    public IronsourceInterstitialAd(AdConfig3 config) {
        super(config);
    }

    @Override
    public void onAdClicked() {
        AdLog.debug("AcbIronsourceInterstitialAd", "Ironsource onAdClicked");
        notifyAdClicked();
    }

    @Override
    protected void release() {
        super.release();
        IronsourceInterstitialManager.getInstance().unregisterCallback(adConfig.getPlacementIds()[0], this);
    }


    @Override
    public void onAdShown(Activity activity) {
        IronsourceInterstitialManager.getInstance().registerCallback(adConfig.getPlacementIds()[0], this);
    }


    @Override
    public void onAdFailed(AdError2 error) {
        // Failures are passed on as ad errors, so the base sees show problems for this placement.
        notifyAdError(error);
    }


    @Override
    public void onAdDismissed() {
        AdLog.debug("AcbIronsourceInterstitialAd", "Ironsource onAdClosed");
        notifyAdClosed();
    }

    @Override
    public void onAdDisplayed() {
        AdLog.debug("AcbIronsourceInterstitialAd", "Ironsource onAdDisplayed");
        notifyAdDisplayed();
    }

    @Override
    public void onAdLeftApp() {

    }
}
