/*
 * Wraps a loaded TTFullScreenVideoAd. The constructor registers an interaction listener that turns
 * show, video-bar click and close into the base class notifications, and show plays the ad in the
 * given activity.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class TiktokInterstitialAdapter extends InterstitialAdBase {
    private TTFullScreenVideoAd ad;

    public TiktokInterstitialAdapter(AdConfig3 config, TTFullScreenVideoAd ad) {
        super(config);
        this.ad = ad;

        // ad must be non-null here because the listener is set on it directly; video completion
        // and skip events are ignored.
        this.ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                notifyDisplayed();
            }

            @Override
            public void onAdVideoBarClick() {
                notifyClicked();
            }

            @Override
            public void onAdClose() {
                notifyClosed();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
    }


    @Override
    protected void release() {
        super.release();
    }

    @Override
    public void show(Activity activity) {
        if (ad != null) {
            ad.showFullScreenVideoAd(activity);
        }
    }
}
