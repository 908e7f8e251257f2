package com.selrotor.booster;

import android.app.Activity;

/**
 * A loaded rewarded video. show() plays it over the given activity; the app hears the reward when
 * the user has watched enough of it.
 */
public abstract class RewardedAdBase extends AdClickEvent {

    protected RewardedAdBase(AdConfig3 adConfig) {
        super(adConfig);
    }

    public abstract void show(Activity activity);

    /** The video was closed; an ad class may add its own cleanup and call super. */
    protected void onClosed() {
        notifyRewardedClosed();
    }

    protected void onRewardedAdClose() {
        notifyRewardedClosed();
    }

    /** Close under the display-callback names of the network managers. */
    public void onAdClose() {
        onClose();
    }

    public void onClose() {
        notifyRewardedClosed();
    }
}
