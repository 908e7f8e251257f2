package com.selrotor.booster;

import android.app.Activity;

/**
 * A loaded full-screen ad. show() puts it on screen over the given activity; an ad class either
 * shows it there itself or, through onAdShown, asks its network's manager to show it.
 */
public abstract class InterstitialAdBase extends AdClickEvent {
    /** How long a show may take before the ad counts as failed, for ads that set it. */
    protected long timeoutMillis;

    protected InterstitialAdBase(AdConfig3 adConfig) {
        super(adConfig);
    }

    public void show(Activity activity) {
        onAdShown(activity);
    }

    /** Hook of show() for the ads whose network manager does the showing. */
    public void onAdShown(Activity activity) {
    }

    /** The ad was closed; an ad class may add its own cleanup and call super. */
    protected void onClose() {
        notifyAdClosed();
    }
}
