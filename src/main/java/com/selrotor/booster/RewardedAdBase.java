package com.selrotor.booster;

public abstract class RewardedAdBase extends AdClickEvent {
}
