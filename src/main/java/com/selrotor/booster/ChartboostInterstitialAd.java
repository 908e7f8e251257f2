/*
 * Show and release requests go to the ChartboostInterstitialManager singleton with this object as
 * the display callback, and the manager's events return through the on* methods.
 */
package com.selrotor.booster;

import android.app.Activity;

/**
 * Interstitial front end that forwards manager callbacks to the InterstitialAdBase notifications.
 * It always uses the first id of its config.
 */
public class ChartboostInterstitialAd extends InterstitialAdBase implements AdManager.AdDisplayCallback {
    private final static String TAG = ChartboostInterstitialAd.class.getSimpleName();

    public ChartboostInterstitialAd(AdConfig3 adConfig) {
        super(adConfig);
    }

    @Override
    public void release() {
        // The base release runs before the manager is asked to release the placement; a config
        // with no placement ids throws at the array index.
        super.release();
        AdLog.info(TAG, "on Ad released");
        ChartboostInterstitialManager.getInstance().requestRelease(adConfig.getPlacementIds()[0], this);
    }

    @Override
    public void show(Activity activity) {
        AdLog.info(TAG, "showAd: " + adConfig.getPlacementIds()[0]);
        ChartboostInterstitialManager.getInstance().requestShow(adConfig.getPlacementIds()[0], this);
    }

    @Override
    public void onAdShown() {
        notifyShown();
    }

    /**
     * Interstitials grant no reward, so this callback is ignored.
     */
    @Override
    public void onAdReward() {
    }

    @Override
    public void onAdClose() {
        notifyClose();
    }

    @Override
    public void onAdClick() {
        notifyClick();
    }

    @Override
    public void onAdError(AdError2 adError) {
        notifyError(adError);
    }
}
