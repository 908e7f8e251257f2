/*
 * Shows a preloaded Google Ad Manager interstitial and turns its listener callbacks into the base
 * class's tracking calls. show installs the listener, applies the mute setting and displays the
 * ad, sending any throwable to the crash reporter instead of propagating it. The listener and the
 * ad reference are dropped when the ad closes or on release, whichever comes first.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class DfpInterstitialAd extends InterstitialAdBase {
    private static final String TAG = DfpInterstitialAd.class.getSimpleName();
    private PublisherInterstitialAd interstitialAd;

    public DfpInterstitialAd(AdConfig3 adConfig, PublisherInterstitialAd interstitialAd) {
        super(adConfig);
        this.interstitialAd = interstitialAd;
    }

    @Override
    public void show(Activity activity) {
        try {
            // The listener is set at show time, so load events of this ad are not seen here;
            // onAdFailedToLoad and onAdLoaded only call the defaults.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    DfpInterstitialAd.this.trackClick();
                    AdLog.d(DfpInterstitialAd.TAG, "Ad Clicked");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    DfpInterstitialAd.this.trackDismiss();
                    AdLog.d(DfpInterstitialAd.TAG, "Ad Closed");
                    if (DfpInterstitialAd.this.interstitialAd != null) {
                        DfpInterstitialAd.this.interstitialAd.setAdListener(null);
                        DfpInterstitialAd.this.interstitialAd = null;
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdImpression() {
                    DfpInterstitialAd.this.trackImpression();
                }

                // Leaving the app is also counted as a click, so if the SDK reports both a click
                // and leaving the app, the click is tracked twice.
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    DfpInterstitialAd.this.trackClick();
                    AdLog.d(DfpInterstitialAd.TAG, "Ad Clicked onAdLeftApplication");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdLog.d(DfpInterstitialAd.TAG, "Ad Display");
                    DfpInterstitialAd.this.trackDisplay();
                }
            });
            // Mute state is set before show so the ad starts with it.
            GoogleAdCommon.setMuted(isMuted());
            interstitialAd.show();
        } catch (Throwable t) {
            try {
                CrashReporter.getInstance().report(t);
            } catch (Throwable th) {
            }
        }
    }

    @Override
    protected void release() {
        AdLog.d(TAG, "Ad doRelease");
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            this.interstitialAd = null;
        }
        super.release();
    }
}
