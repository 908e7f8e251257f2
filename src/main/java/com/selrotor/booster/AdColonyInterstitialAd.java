package com.selrotor.booster;

import android.app.Activity;

public class AdColonyInterstitialAd extends InterstitialAdBase {

    private final static String TAG = AdColonyInterstitialAd.class.getSimpleName();

    private aae ad;

    /**
     * Only display, close and click are forwarded to the base notifications. The other overrides
     * just call super, and the one-argument YP does nothing.
     */
    public AdColonyInterstitialAd(final AdConfig3 config, aae ad) {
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
                AdLog.d(TAG, "on ad display");
                notifyInterstitialDisplayed();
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
                AdLog.d(TAG, "on ad close");
                onClose();
            }

            @Override
            public void hT(aae ad) {
                super.hT(ad);
                AdLog.d(TAG, "on ad clicked");
                notifyInterstitialClicked();
            }

            @Override
            public void nZ(aae ad) {
                super.nZ(ad);
            }

        });
    }

    @Override
    protected void onClose() {
        super.onClose();
        AdLog.d(TAG, "on close");
        // AdColonyRewardAd.show passes its reward callback through this same zy.YP(aaj) call.
        // Passing null on both close and release does not depend on which ad set that callback.
        zy.YP((aaj) null);
    }

    @Override
    protected void release() {
        super.release();
        AdLog.d(TAG, "do release");
        zy.YP((aaj) null);
    }

    @Override
    public void show(Activity activity) {
        AdLog.d(TAG, "on show");
        // The activity argument is not used.
        ad.YP();
    }
}
