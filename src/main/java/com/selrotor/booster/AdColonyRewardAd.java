package com.selrotor.booster;

import android.app.Activity;

public class AdColonyRewardAd extends RewardedAdBase {

    private aae ad;

    /**
     * Display, click and close are mapped to the rewarded notifications. fz leads to
     * onRewardedAdClose, which clears the reward callback.
     */
    public AdColonyRewardAd(AdConfig3 config, aae ad) {
        super(config);
        this.ad = ad;
        this.ad.YP(new aaf() {

            @Override
            public void El(aae ad) {
                super.El(ad);
            }

            @Override
            public void GA(aae ad) {
                super.GA(ad);
                AdLog.d("AcbAdcolonyRewardAd", "on ad display");
                notifyRewardedDisplayed();
            }

            @Override
            public void Wf(aae ad) {
                super.Wf(ad);
            }

            @Override
            public void YP(aae ad) {
            }

            @Override
            public void YP(aae ad, String zoneId, int errorCode) {
                super.YP(ad, zoneId, errorCode);
            }

            @Override
            public void a9(aae ad) {
                super.a9(ad);
            }

            @Override
            public void fz(aae ad) {
                super.fz(ad);
                AdLog.d("AcbAdcolonyRewardAd", "on ad close");
                onRewardedAdClose();
            }

            @Override
            public void hT(aae ad) {
                super.hT(ad);
                AdLog.d("AcbAdcolonyRewardAd", "on ad clicked");
                notifyRewardedClicked();
            }

            @Override
            public void nZ(aae ad) {
                super.nZ(ad);
            }

        });
    }

    @Override
    protected void release() {
        super.release();
        AdLog.d("AcbAdcolonyRewardAd", "do release");
        zy.YP((aaj) null);
    }

    @Override
    protected void onRewardedAdClose() {
        super.onRewardedAdClose();
        AdLog.d("AcbAdcolonyRewardAd", "on close");
        // Close and release both pass null, so the reward callback from show stays at most until
        // the ad closes or is released.
        zy.YP((aaj) null);
    }

    @Override
    public void show(Activity activity) {
        AdLog.d("AcbAdcolonyRewardAd", "on show");
        // Registered before ad.YP() so the reward callback is already in place when the ad is
        // shown.
        zy.YP(new aaj() {
            @Override
            public void YP(aai reward) {
                AdLog.d("AcbAdcolonyRewardAd", "on ad reward");
                notifyRewarded();
            }
        });
        ad.YP();
    }
}
