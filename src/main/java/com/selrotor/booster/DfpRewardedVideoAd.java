/*
 * Shows a preloaded Google rewarded ad after applying this ad's mute setting, and maps its
 * callbacks to the base class's open, reward, close and error tracking. A new callback object is
 * created on each show call.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

public class DfpRewardedVideoAd extends RewardedAdBase {
    private static final String TAG = DfpRewardedVideoAd.class.getSimpleName();
    private RewardedAd rewardedAd;

    public DfpRewardedVideoAd(AdConfig3 adConfig, RewardedAd rewardedAd) {
        super(adConfig);
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void show(Activity activity) {
        AdLog.i(TAG, "show(), AcbDfpRewardedVideoAd show ");
        GoogleAdCommon.setMuted(isMuted());
        rewardedAd.show(activity, new RewardedAdCallback() {
            @Override
            public void onRewardedAdClosed() {
                trackClose();
            }

            // The SDK's error code i is dropped; only a fixed message under this class's tag is
            // tracked.
            @Override
            public void onRewardedAdFailedToShow(int i) {
                trackError(AdErrorFactory.create(TAG, "Rewarded Ad Failed To Show"));
            }

            @Override
            public void onRewardedAdOpened() {
                trackOpen();
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                trackReward();
            }
        });
    }
}
