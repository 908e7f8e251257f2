package com.selrotor.booster;

/**
 * What an ad event reports along with it: the listeners of the ad events (AdCallback,
 * AdStatusListener and the others) receive one with a fill, a show or a failure.
 */
public class AdResult {
}
