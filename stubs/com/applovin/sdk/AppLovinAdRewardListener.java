// Stand-in for the AppLovin SDK's AppLovinAdRewardListener: the reward-validation listener a rewarded
// show takes. The code passes none and the stand-in validates no rewards, so it declares nothing.
package com.applovin.sdk;

/**
 * Type of the reward-validation listener argument of a rewarded show.
 */
public interface AppLovinAdRewardListener {
}
