package com.selrotor.booster;

public abstract class InterstitialAdBase extends AdClickEvent {
}
