package com.selrotor.booster;

import android.app.Activity;

/**
 * The done page interstitial shown over the done page itself.
 */
public class InterstitialAdController extends InterstitialAdController2 {
    private final Activity activity;

    public InterstitialAdController(Activity activity, String entrance, String content) {
        super(entrance, content);
        this.activity = activity;
    }

    @Override
    protected Activity getHostActivity() {
        return activity;
    }
}
