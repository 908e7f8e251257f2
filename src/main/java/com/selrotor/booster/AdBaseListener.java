package com.selrotor.booster;

/**
 * The common type of the ad listeners; RewardAdListener adds the reward to it.
 */
public interface AdBaseListener {
}
