// Stand-in for the AdColony SDK's AdColonyReward: what a finished rewarded view earned. The code
// reads nothing from it.
package com.adcolony.sdk;

/**
 * A reward handed to {@link AdColonyRewardListener#onReward}.
 */
public class AdColonyReward {
}
