/*
 * Show and release go through the AppLovinRewardedVideoManager singleton with this object as the
 * display callback, and the manager's events come back through the five on* methods.
 */
package com.selrotor.booster;

import android.app.Activity;

/**
 * Rewarded ad front end that forwards manager callbacks to the RewardedAdBase notifications. It
 * always uses the first id of its config.
 */
public class AppLovinRewardedAd extends RewardedAdBase implements AdManager.AdDisplayCallback {

    public AppLovinRewardedAd(AdConfig3 adConfig) {
        super(adConfig);
    }

    @Override
    public void onAdClose() {
        notifyClose();
    }

    @Override
    public void onAdReward() {
        notifyReward();
    }

    @Override
    public void onAdError(AdError2 adError) {
        notifyError(adError);
    }

    @Override
    public void onAdClick() {
        notifyClick();
    }

    @Override
    public void onAdShown() {
        notifyShown();
    }

    @Override
    protected void release() {
        // Release is requested from the manager before the base release runs; a config with no
        // placement ids throws ArrayIndexOutOfBoundsException here.
        String placementId = adConfig.getPlacementIds()[0];
        AppLovinRewardedVideoManager.getInstance().requestRelease(placementId, this);
        super.release();
    }

    @Override
    public void show(Activity activity) {

        // The activity argument is unused; the manager shows with the application context.
        AppLovinRewardedVideoManager.getInstance().requestShow(adConfig.getPlacementIds()[0], this);

    }
}
