/*
 * Rewarded video that relays VungleManager display events for its first placement id (display,
 * click, close, reward, failure) to the RewardedAdBase notifications. show only registers this
 * object with VungleManager, and release unregisters it before the base release.
 */
package com.selrotor.booster;

import android.app.Activity;

public class VungleRewardedVideoAd extends RewardedAdBase implements AdManager.AdDisplayCallback {

    public VungleRewardedVideoAd(AdConfig3 adConfig) {
        super(adConfig);
    }

    @Override
    public void onAdClicked() {
        notifyRewardedClicked();
    }

    @Override
    protected void onRelease() {
        AdLog.d("AcbVungleRewardedVideoAd", " do release");
        VungleManager.getInstance().unregisterDisplayCallback(adConfig.getPlacementIds()[0], this);
        super.onRelease();
    }

    @Override
    public void show(Activity activity) {
        VungleManager.getInstance().registerDisplayCallback(adConfig.getPlacementIds()[0], this);
    }

    @Override
    public void onAdDisplayed() {
        notifyRewardedDisplayed();
    }

    @Override
    public void onAdClosed() {
        notifyRewardedClosed();
    }

    /**
     * VungleManager reports a reward when the video completes or its call-to-action is clicked.
     */
    @Override
    public void onRewarded() {
        notifyRewarded();
    }

    @Override
    public void onAdDisplayFailed(AdError2 adError) {
        notifyRewardedFailed(adError);
    }
}
