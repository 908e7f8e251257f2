/*
 * Wraps a Facebook Audience Network interstitial for the interstitial base class. A single
 * listener forwards clicks, impressions, display and dismissal to base notifications, and show()
 * plays the ad only once the SDK reports it loaded. Release destroys the SDK object and detaches
 * the listener.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class FacebookInterstitialAd extends InterstitialAdBase {

    private InterstitialAd interstitialAd;

    public FacebookInterstitialAd(AdConfig3 adConfig, InterstitialAd ad) {
        super(adConfig);
        interstitialAd = ad;
        // listener comes from a field initializer, which Java runs after super(adConfig) and
        // before this line, so it is already non-null here although it is declared further down.
        ad.setAdListener(listener);
    }

    @Override
    public boolean isInvalidated() {
        AdLog.d("AcbFBInterstitialAd", "ad is invalidated " + interstitialAd.isAdInvalidated());
        if (interstitialAd != null) {
            // An ad the SDK reports as invalidated counts as invalid even when the base state does
            // not.
            return interstitialAd.isAdInvalidated() || super.isInvalidated();
        }
        return super.isInvalidated();
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // The reference is kept, so isInvalidated still reads the destroyed SDK object.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd.setAdListener(null);
        }
    }

    private InterstitialAdListener listener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            // Interstitial ad failed to load
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
        }

        @Override
        public void onAdClicked(Ad ad) {
            AdLog.i("AcbFBInterstitialAd", "onAdClicked(), user click the Ad");
            notifyAdClicked();
            // Interstitial ad clicked
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Interstitial ad impression logged
            notifyAdImpression();
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            AdLog.i("AcbFBInterstitialAd", "onInterstitialDisplayed(), Ad display");
            notifyAdDisplayed();
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            AdLog.i("AcbFBInterstitialAd", "onInterstitialDismissed(), user closed the Ad");
            notifyAdClosed();
        }
    };

    @Override
    public void show(Activity activity) {
        AdLog.i("AcbFBInterstitialAd", "show(), interstitialAd = " + interstitialAd);
        if (interstitialAd != null) {
            AdLog.i("AcbFBInterstitialAd", "showAd(), interstitialAd.isLoaded() = " + interstitialAd.isAdLoaded());
            try {
                // When the ad is not loaded yet, nothing is shown and no failure is reported; the
                // activity argument is not passed to the SDK.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            } catch (Throwable throwable) {
                ThrowableExtension.printStackTrace(throwable);
                // An exception thrown by the SDK's show is reported as a display failure built by
                // AdErrorFactory with code 9.
                notifyAdDisplayFailed(AdErrorFactory.create(9));
            }

        }
    }
}
