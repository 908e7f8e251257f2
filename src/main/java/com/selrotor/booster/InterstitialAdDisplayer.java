package com.selrotor.booster;

import android.app.Activity;

/**
 * The done page interstitial shown over whichever activity is in front when it is time, for the
 * configuration that keeps the ad's display apart from the page (PromoteUtil.isOnlyDisplayInWorkProcess).
 */
public class InterstitialAdDisplayer extends InterstitialAdController2 {

    public InterstitialAdDisplayer(String entrance, String content) {
        super(entrance, content);
    }

    @Override
    protected Activity getHostActivity() {
        return AdsManager2.getInstance().getCurrentActivity();
    }
}
