// Stand-in for the Google Mobile Ads SDK's RewardItem: what a rewarded ad granted. The code reads
// nothing from it and the stand-in grants no rewards, so it declares nothing.
package com.google.android.gms.ads.rewarded;

/**
 * A reward handed to {@link RewardedAdCallback#onUserEarnedReward}.
 */
public interface RewardItem {
}
