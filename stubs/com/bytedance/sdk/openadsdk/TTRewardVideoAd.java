// Stand-in for the Pangle (TikTok) SDK's TTRewardVideoAd: a loaded rewarded video ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * A rewarded video ad and its interaction events.
 */
public interface TTRewardVideoAd {
    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    /** Events while the ad is on screen. */
    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }
}
