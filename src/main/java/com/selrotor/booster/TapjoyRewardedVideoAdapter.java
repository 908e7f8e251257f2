/*
 * Wraps a Tapjoy placement as a rewarded ad. The constructor attaches a video listener that grants
 * the reward when the video completes, and show plays the placement only when its content is
 * ready. Public on-methods relay display, click and close to the base class, and release detaches
 * the listener and drops the placement.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementVideoListener;

public class TapjoyRewardedVideoAdapter extends RewardedAdBase {
    private TJPlacement placement;

    public TapjoyRewardedVideoAdapter(AdConfig3 config, TJPlacement placement) {
        super(config);
        this.placement = placement;
        // placement must be non-null here because the listener is set on it directly; video start
        // and error events are ignored.
        this.placement.setVideoListener(new TJPlacementVideoListener() {
            @Override
            public void onVideoStart(TJPlacement tjPlacement) {
            }

            @Override
            public void onVideoError(TJPlacement tjPlacement, String s) {

            }

            @Override
            public void onVideoComplete(TJPlacement tjPlacement) {
                AdLog.logDebug("TapjoyRewardedVideoAdapter", "Tapjoy onRewarded");

                // Completion of the video is the only event that grants the reward.
                TapjoyRewardedVideoAdapter.this.notifyRewarded();
            }
        });
    }

    @Override
    protected void release() {
        super.release();
        AdLog.logDebug("TapjoyRewardedVideoAdapter", "do release");
        // After release, show takes the null branch and reports an error instead of playing.
        if (placement != null) {
            placement.setVideoListener(null);
            placement = null;
        }
    }

    public void onAdDisplayed() {
        AdLog.logDebug("TapjoyRewardedVideoAdapter", "Tapjoy onAdDisplayed");

        super.notifyDisplayed();
    }

    public void onAdClicked() {
        AdLog.logDebug("TapjoyRewardedVideoAdapter", "Tapjoy adClicked");
        super.notifyClicked();

    }

    public void onAdClosed() {
        AdLog.logDebug("TapjoyRewardedVideoAdapter", "Tapjoy onAdClosed");

        super.notifyClosed();
    }

    @Override
    public void show(Activity activity) {
        if (placement == null){
            notifyError(AdErrorFactory.create("Tapjoy RewardedVideo", "Tapjoy placement null "));
        } else {
            AdLog.logDebug("TapjoyRewardedVideoAdapter", "mTjPlacement.isContentReady()    " + placement.isContentReady());
            if (placement.isContentReady()) {
                placement.showContent();
            } else {
                // Content that is not ready yet ends in an error rather than waiting for it.
                notifyError(AdErrorFactory.create("Tapjoy RewardedVideo", "Tapjoy placement isContentReady() is false"));
            }
        }

    }
}
