package com.selrotor.booster;

public class InterstitialAdManager extends AdManager3 {
}
