/*
 * Receives full-screen ad events: received, cached, rendered, started, opened, visible, paused,
 * rewarded, ended and hidden.
 */
package com.selrotor.booster;

public interface FullScreenAdListener {
    void onAdCached();

    void onAdEnded();

    void onAdHidden();

    void onAdOpened();

    void onAdPaused();

    void onAdReceived(AdResult adResult);

    void onAdRendered(AdResult adResult);

    void onAdRewarded();

    void onAdStarted(AdResult adResult);

    void onAdVisible();
}
