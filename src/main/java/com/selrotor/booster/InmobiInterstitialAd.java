package com.selrotor.booster;

import android.app.Activity;

/**
 * Interstitial ad backed by InmobiInterstitialManager and keyed by the first placement id in its
 * config.
 */
public class InmobiInterstitialAd extends InterstitialAdBase implements AdManager.AdDisplayCallback {
    public InmobiInterstitialAd(AdConfig3 config) {
        super(config);
    }

    @Override
    public void onAdClicked() {
        notifyAdClicked();
    }

    @Override
    protected void release() {
        InmobiInterstitialManager.getInstance().unregisterCallback(adConfig.getPlacementIds()[0], this);
        super.release();
    }


    @Override
    public void onAdShown(Activity activity) {
        // Registering has the manager show the ad (AdManager.registerCallback), and its display,
        // dismiss and click events reach this ad from then on. release() removes the registration.
        InmobiInterstitialManager.getInstance().registerCallback(adConfig.getPlacementIds()[0], this);
    }


    @Override
    public void onAdFailed(AdError2 error) {
        notifyAdError(error);
    }


    @Override
    public void onAdDismissed() {
        notifyAdClosed();
    }

    @Override
    public void onAdDisplayed() {
        notifyAdDisplayed();
    }

    @Override
    public void onAdLeftApp() {

    }
}
