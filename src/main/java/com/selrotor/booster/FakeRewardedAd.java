package com.selrotor.booster;

public class FakeRewardedAd extends RewardedAdBase {
}
