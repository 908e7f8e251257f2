/*
 * Callback that receives a reward's amount and name, passed to the rewarded-video show call.
 */
package com.selrotor.booster;

public interface RewardCallback<I extends Number, S> {
    void onReward(Integer rewardAmount, String rewardName);
}
