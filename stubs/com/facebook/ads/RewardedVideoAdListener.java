// Stand-in for the Facebook Audience Network SDK's RewardedVideoAdListener.
package com.facebook.ads;

/**
 * AdListener plus the rewarded video's completion and close callbacks.
 */
public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
