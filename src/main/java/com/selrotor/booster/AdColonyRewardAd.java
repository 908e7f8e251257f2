/*
 * Wraps a loaded AdColonyInterstitial as a rewarded ad, mapping opened, clicked and closed to the
 * RewardedAdBase notifications. Unlike the interstitial wrapper, show installs an AdColony reward
 * listener that calls notifyRewarded, and close and release set it back to null. Since that
 * listener is set through a static AdColony call, it is shared with every other AdColony ad in the
 * process.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;

public class AdColonyRewardAd extends RewardedAdBase {

    /**
     * Assigned once in the constructor; show and the listener both act on this one object.
     */
    private AdColonyInterstitial ad;

    /**
     * Display, click and close are mapped to the rewarded notifications. onClosed leads to
     * onRewardedAdClose, which clears the reward callback.
     */
    public AdColonyRewardAd(AdConfig3 config, AdColonyInterstitial ad) {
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
                AdLog.d("AcbAdcolonyRewardAd", "on ad display");
                notifyRewardedDisplayed();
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
                AdLog.d("AcbAdcolonyRewardAd", "on ad close");
                onRewardedAdClose();
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                super.onClicked(ad);
                AdLog.d("AcbAdcolonyRewardAd", "on ad clicked");
                notifyRewardedClicked();
            }

            @Override
            public void onAudioStarted(AdColonyInterstitial ad) {
                super.onAudioStarted(ad);
            }

        });
    }

    /**
     * Clears the reward listener even if the ad was never closed, so notifyRewarded can no longer
     * be reached through it.
     */
    @Override
    protected void release() {
        super.release();
        AdLog.d("AcbAdcolonyRewardAd", "do release");
        AdColony.setRewardListener((AdColonyRewardListener) null);
    }

    /**
     * Reached from the listener's onClosed; a reward event has to arrive before this point,
     * because the reward listener is removed here.
     */
    @Override
    protected void onRewardedAdClose() {
        super.onRewardedAdClose();
        AdLog.d("AcbAdcolonyRewardAd", "on close");
        AdColony.setRewardListener((AdColonyRewardListener) null);
    }

    /**
     * The activity argument is not used; each call installs a new reward listener that replaces
     * any earlier one.
     */
    @Override
    public void show(Activity activity) {
        AdLog.d("AcbAdcolonyRewardAd", "on show");
        // Registered before ad.show() so the reward callback is already in place when the ad is
        // shown.
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                AdLog.d("AcbAdcolonyRewardAd", "on ad reward");
                notifyRewarded();
            }
        });
        ad.show();
    }
}
