/*
 * Rewarded video ad backed by Chartboost: show asks the shared ChartboostRewardedVideoManager to
 * display the first placement ID with this object as display callback, and each callback becomes
 * the matching tracking call of the base class. release removes the callback so the manager stops
 * notifying a released ad.
 */
package com.selrotor.booster;

import android.app.Activity;

public class ChartboostRewardedVideoAd extends RewardedAdBase implements AdManager.AdDisplayCallback {

    public ChartboostRewardedVideoAd(AdConfig3 adConfig) {
        super(adConfig);
    }

    @Override
    public void show(Activity activity) {
        AdLog.d("AcbChartboostRewardedVideoAd", "showAd: " + adConfig.getPlacementIds()[0]);
        ChartboostRewardedVideoManager.getInstance().requestShow(adConfig.getPlacementIds()[0], this);
    }

    @Override
    public void onDisplay() {
        trackDisplay();
    }

    @Override
    public void onReward() {
        trackReward();
    }

    @Override
    public void onClose() {
        trackClose();
    }

    @Override
    public void onOpen() {
        trackOpen();
    }

    @Override
    public void onError(AdError2 error) {
        trackError(error);
    }

    @Override
    public void release() {
        super.release();
        AdLog.d("AcbChartboostRewardedVideoAd", "on Ad released");
        ChartboostRewardedVideoManager.getInstance().removeDisplayCallback(adConfig.getPlacementIds()[0], this);
    }
}
