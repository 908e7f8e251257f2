/*
 * Wraps a Facebook Audience Network RewardedVideoAd for the rewarded base class. Its listener maps
 * the SDK's impression to a display event, video completion to notifyVideoCompleted and close to
 * onClosed. show() plays the ad only when the SDK reports it loaded, and the SDK ad is destroyed
 * both when the user closes it and on release.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookRewardAd extends RewardedAdBase {

    private RewardedVideoAd rewardedVideoAd;

    public FacebookRewardAd(AdConfig3 adConfig, RewardedVideoAd ad) {
        super(adConfig);
        rewardedVideoAd = ad;
        // listener is set by a field initializer, which runs after super(adConfig) and before this
        // constructor body, so it is non-null here.
        rewardedVideoAd.setAdListener(listener);
    }

    @Override
    public boolean isInvalidated() {
        AdLog.d("AcbFBRewardAd", "ad is invalidated " + rewardedVideoAd.isAdInvalidated());
        if (rewardedVideoAd != null) {
            return rewardedVideoAd.isAdInvalidated() || super.isInvalidated();
        }
        return super.isInvalidated();
    }

    private RewardedVideoAdListener listener = new RewardedVideoAdListener() {
        @Override
        public void onError(Ad ad, AdError error) {
            // Rewarded video ad failed to load
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Rewarded video ad is loaded and ready to be displayed
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Rewarded video ad clicked
            AdLog.i("AcbFBRewardAd", "RewardAd clicked");
            notifyAdClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Rewarded Video ad impression - the event will fire when the
            // video starts playing
            AdLog.i("AcbFBRewardAd", "RewardAd start to display");
            // This SDK impression callback is reported to the base as displayed, not as an
            // impression.
            notifyAdDisplayed();
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Rewarded Video View Complete - the video has been played to the end.
            AdLog.i("AcbFBRewardAd", "RewardAd play to end");
            notifyVideoCompleted();
        }

        @Override
        public void onRewardedVideoClosed() {
            AdLog.i("AcbFBRewardAd", "RewardAd closed");
            onClosed();
        }
    };

    @Override
    public void show(Activity activity) {
        AdLog.i("AcbFBRewardAd", "show(), rewardAd = " + rewardedVideoAd + "; rewardedVideoAd.isAdLoaded() = " + rewardedVideoAd.isAdLoaded());
        // If the ad is not loaded yet, nothing is shown and nothing is reported.
        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        AdLog.d("AcbFBRewardAd", "doRelease");
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
    }

    @Override
    protected void onClosed() {
        // The base close handling runs first, then the SDK ad is destroyed while the field still
        // references it.
        super.onClosed();

        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
    }
}
