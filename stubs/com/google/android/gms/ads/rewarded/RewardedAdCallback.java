// Stand-in for the Google Mobile Ads SDK's RewardedAdCallback: events of a shown rewarded ad.
package com.google.android.gms.ads.rewarded;

/**
 * Show events; onUserEarnedReward must be implemented, the others are no-ops unless overridden.
 */
public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
