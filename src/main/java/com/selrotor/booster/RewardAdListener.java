/*
 * Extends the base ad listener with a callback reporting whether a reward was verified.
 */
package com.selrotor.booster;

public interface RewardAdListener extends AdBaseListener {
    void onRewardVerified(boolean verified, AdResult result);
}
