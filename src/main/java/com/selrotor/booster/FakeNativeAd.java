package com.selrotor.booster;

public class FakeNativeAd extends NativeAd4 {
}
