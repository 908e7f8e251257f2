// Stand-in for the AdColony SDK's AdColonyRewardListener.
package com.adcolony.sdk;

/**
 * Told when a rewarded view earns its reward.
 */
public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
