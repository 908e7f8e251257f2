/*
 * Wraps an AdMob InterstitialAd and forwards its listener events to the InterstitialAdBase
 * notifications. show presents the ad only when AdMob reports it loaded, and applies this ad's
 * mute setting first. release detaches the listener and drops both references.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialAd extends InterstitialAdBase {

    private AdListener listener = new AdListener() {
        @Override
        public void onAdOpened() {
            AdLog.i("AcbAdmobInterstitialAd", "onAdOpened(), Ad display");
            notifyInterstitialOpened();
        }

        @Override
        public void onAdClosed() {
            // 广告被关闭
            AdLog.i("AcbAdmobInterstitialAd", "onAdClosed(), user close the Ad");
            onClose();
        }

        // Leaving the app is the event this class reports as a click.
        @Override
        public void onAdLeftApplication() {
            AdLog.i("AcbAdmobInterstitialAd", "onAdLeftApplication(), user click the Ad");
            notifyInterstitialClicked();
        }

        @Override
        public void onAdImpression() {
            notifyInterstitialImpression();
        }
    };

    protected InterstitialAd interstitialAd;

    public AdMobInterstitialAd(AdConfig3 config, InterstitialAd ad) {
        super(config);
        interstitialAd = ad;
        interstitialAd.setAdListener(listener);
    }

    @Override
    protected void release() {
        super.release();
        // After release both fields are null, so a later show only logs and does nothing.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
            listener = null;
        }
    }

    @Override
    public void show(Activity activity) {
        AdLog.i("AcbAdmobInterstitialAd", "show(), interstitialAd = " + interstitialAd);
        if (interstitialAd != null) {
            AdLog.i("AcbAdmobInterstitialAd", "showAd(), interstitialAd.isLoaded() = "
                    + interstitialAd.isLoaded());
            // If the ad has not finished loading, show returns silently and notifies no one.
            if (interstitialAd.isLoaded()) {
                // The mute state comes from isMuted on this ad and is applied just before showing.
                GoogleAdCommon.setMuted(isMuted());
                interstitialAd.show();
            }
        }
    }
}
