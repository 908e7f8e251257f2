/*
 * Shows a loaded AdMob rewarded ad and turns the SDK's show callbacks into the base class's
 * closed, rewarded, displayed and display-failed notifications.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

public class AdmobRewardAd extends RewardedAdBase {

    private RewardedAd rewardedAd;

    public AdmobRewardAd(AdConfig3 placement, RewardedAd rewardedAd) {
        super(placement);
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void show(Activity activity) {
        AdLog.i("AcbAdmobRewardAd", "show(), AcbAdmobRewardedVideoAd show ");
        // The mute setting is applied before show so the ad starts with this ad's muted state.
        GoogleAdCommon.setMuted(isMuted());
        // A new callback is created for each show call; rewardedAd is used without a null check,
        // so it must be set.
        rewardedAd.show(activity, new RewardedAdCallback() {
            @Override
            public void onRewardedAdClosed() {
                AdLog.d("AcbAdmobRewardAd", "onRewardedAdClosed");
                notifyAdClosed();
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                AdLog.d("AcbAdmobRewardAd", "onUserEarnedReward");
                notifyRewarded();
            }

            @Override
            public void onRewardedAdOpened() {
                AdLog.d("AcbAdmobRewardAd", "onRewardedAdOpened");
                notifyAdDisplayed();
            }

            @Override
            public void onRewardedAdFailedToShow(int i) {
                AdLog.d("AcbAdmobRewardAd", "onRewardedAdFailedToShow");
                notifyAdDisplayFailed(AdErrorFactory.create("AcbAdmobRewardAd", "Rewarded Ad Failed To Show"));
            }
        });
    }
}
