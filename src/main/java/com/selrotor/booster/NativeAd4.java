package com.selrotor.booster;

public abstract class NativeAd4 extends AdClickEvent {
}
