/*
 * Wraps a loaded AdColonyInterstitial as an InterstitialAdBase, turning its opened, clicked and
 * closed events into the base class notifications. The listener is attached in the constructor,
 * and show just forwards to the AdColony object. Both close and release clear AdColony's reward
 * listener.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyRewardListener;

public class AdColonyInterstitialAd extends InterstitialAdBase {

    private final static String TAG = AdColonyInterstitialAd.class.getSimpleName();

    /**
     * Assigned once in the constructor; the listener set on it there is the only route by which
     * its events reach this class.
     */
    private AdColonyInterstitial ad;

    /**
     * Only display, close and click are forwarded to the base notifications. The other overrides
     * just call super, and onRequestFilled does nothing.
     */
    public AdColonyInterstitialAd(final AdConfig3 config, AdColonyInterstitial ad) {
        super(config);
        this.ad = ad;
        this.ad.setListener(new AdColonyInterstitialListener() {

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                super.onExpiring(ad);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                super.onOpened(ad);
                AdLog.d(TAG, "on ad display");
                notifyInterstitialDisplayed();
            }

            @Override
            public void onLeftApplication(AdColonyInterstitial ad) {
                super.onLeftApplication(ad);
            }

            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
            }

            @Override
            public void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
                super.onIAPEvent(ad, productId, engagementType);
            }

            @Override
            public void onAudioStopped(AdColonyInterstitial ad) {
                super.onAudioStopped(ad);
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                AdLog.d(TAG, "on ad close");
                onClose();
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                super.onClicked(ad);
                AdLog.d(TAG, "on ad clicked");
                notifyInterstitialClicked();
            }

            @Override
            public void onAudioStarted(AdColonyInterstitial ad) {
                super.onAudioStarted(ad);
            }

        });
    }

    /**
     * Reached from the listener's onClosed, after the base close handling in super.onClose.
     */
    @Override
    protected void onClose() {
        super.onClose();
        AdLog.d(TAG, "on close");
        // AdColonyRewardAd.show passes its reward callback through this same setRewardListener call.
        // Passing null on both close and release does not depend on which ad set that callback.
        AdColony.setRewardListener((AdColonyRewardListener) null);
    }

    /**
     * Clears the reward listener again, so it ends up null even when the ad is released without
     * ever being closed.
     */
    @Override
    protected void release() {
        super.release();
        AdLog.d(TAG, "do release");
        AdColony.setRewardListener((AdColonyRewardListener) null);
    }

    /**
     * The activity argument is not used; display, click and close events arrive later through the
     * listener set in the constructor.
     */
    @Override
    public void show(Activity activity) {
        AdLog.d(TAG, "on show");
        ad.show();
    }
}
