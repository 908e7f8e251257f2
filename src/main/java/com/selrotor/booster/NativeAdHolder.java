package com.selrotor.booster;

public class NativeAdHolder {
}
