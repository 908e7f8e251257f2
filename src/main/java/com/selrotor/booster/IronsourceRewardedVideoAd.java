/*
 * Routes show and release requests for its first placement id to the rewarded-video manager,
 * passing itself as the callback, and turns the manager's display events into rewarded
 * notifications.
 */
package com.selrotor.booster;

import android.app.Activity;

/**
 * Rewarded ad bound to the first id of its config. It also receives display events from the
 * manager as an AdDisplayCallback.
 */
public class IronsourceRewardedVideoAd extends RewardedAdBase implements AdManager.AdDisplayCallback {

    private static final String TAG = "AcbIronsourceRewardedVideoAd";

    public IronsourceRewardedVideoAd(AdConfig3 config) {
        super(config);
    }

    @Override
    public void onRewarded() {
        notifyRewarded();
    }

    @Override
    public void destroy() {
        // Base cleanup runs before the manager is asked to release this placement.
        super.destroy();

        ModuleLog.debug(TAG, "on Ad released");
        IronsourceRewardedVideoManager.getInstance().requestRelease(adConfig.getPlacementIds()[0], this);
    }

    @Override
    public void show(Activity activity) {
        ModuleLog.debug(TAG, "showAd: " + adConfig.getPlacementIds()[0]);
        // The activity argument is not passed on; the manager shows by placement id alone.
        IronsourceRewardedVideoManager.getInstance().requestShow(adConfig.getPlacementIds()[0], this);
    }

    @Override
    public void onAdClicked() {
        notifyRewardedClicked();
    }

    @Override
    public void onAdDismissed() {
        notifyRewardedClosed();
    }

    @Override
    public void onAdImpressed() {
        notifyRewardedDisplayed();
    }

    /**
     * Load failures reported by the manager become rewarded failures.
     */
    @Override
    public void onLoadFailed(AdError2 error) {
        notifyRewardedFailed(error);
    }
}
