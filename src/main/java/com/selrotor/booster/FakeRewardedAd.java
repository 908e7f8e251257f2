package com.selrotor.booster;

import android.app.Activity;

/**
 * The stand-in rewarded video of the test modes: showing it counts as watched at once, so the
 * reward flow of a debug build can be tried without any network.
 */
public class FakeRewardedAd extends RewardedAdBase {

    public FakeRewardedAd(AdConfig3 config) {
        super(config);
    }

    @Override
    public void show(Activity activity) {
        notifyRewardedDisplayed();
        notifyRewarded();
        notifyRewardedClosed();
    }
}
