// Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback: outcome of a rewarded ad load.
package com.google.android.gms.ads.rewarded;

/**
 * Load outcome, each a no-op unless overridden.
 */
public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
