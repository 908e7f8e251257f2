/*
 * Wraps a loaded TTRewardVideoAd and maps its interaction callbacks onto the base class's display,
 * click, close and reward notifications; show plays it in the given activity.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class TiktokRewardedVideoAdapter extends RewardedAdBase {
    TTRewardVideoAd ad;

    public TiktokRewardedVideoAdapter(AdConfig3 config, TTRewardVideoAd ad) {
        super(config);
        this.ad = ad;
        // rewardListener is already set here even though it is declared below, because field
        // initializers run after super() and before the rest of the constructor body.
        ad.setRewardAdInteractionListener(rewardListener);
    }

    @Override
    protected void release() {
        super.release();
    }

    @Override
    public void show(Activity activity) {
        // A null ad makes show do nothing, with no error reported.
        if (ad != null) {
            ad.showRewardVideoAd(activity);
        }
    }

    private final TTRewardVideoAd.RewardAdInteractionListener rewardListener =
            new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    notifyDisplayed();
                }

                @Override
                public void onAdVideoBarClick() {
                    notifyClicked();
                }

                @Override
                public void onAdClose() {
                    notifyClosed();

                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onVideoError() {

                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    // notifyRewarded is called whatever rewardVerify, rewardAmount and rewardName
                    // hold.
                    notifyRewarded();
                }
            };
}
