/*
 * Wraps a Tapjoy placement handed in at construction. show plays it only when its content is
 * ready, and the public on-methods turn display, close and click events into the base class
 * notifications.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.tapjoy.TJPlacement;

public class TapjoyInterstitialAdapter extends InterstitialAdBase {
    private TJPlacement placement;

    public TapjoyInterstitialAdapter(AdConfig3 config,TJPlacement placement) {
        super(config);
        this.placement = placement;
    }

    @Override
    protected void release() {
        super.release();
        // The placement reference is left as it is.
        AdLog.logDebug("TapjoyInterstitialAdapter", "do release");
    }


    @Override
    public void show(Activity activity) {
        // A null placement and content that is not ready both end in notifyError rather than an
        // exception, so show always produces either playback or an error.
        if (null == placement){
            notifyError(AdErrorFactory.create("Tapjoy Interstitial", "Tapjoy placement null "));
        } else {
            AdLog.logDebug("TapjoyInterstitialAdapter", "mTjPlacement.isContentReady()    " + placement.isContentReady());
            if (placement.isContentReady()) {
                placement.showContent();
            } else {
                notifyError(AdErrorFactory.create("Tapjoy Interstitial", "Tapjoy placement isContentReady() is false"));
            }
        }
    }

    public void onAdDisplayed() {
        AdLog.logDebug("TapjoyInterstitialAdapter", "Tapjoy onAdDisplayed");

        super.notifyDisplayed();
    }

    public void onAdClosed() {
        AdLog.logDebug("TapjoyInterstitialAdapter", "Tapjoy onAdClosed");

        super.notifyClosed();
    }

    public void onAdClicked() {
        AdLog.logDebug("TapjoyInterstitialAdapter", "Tapjoy onAdClicked");

        super.notifyClicked();

    }
}
