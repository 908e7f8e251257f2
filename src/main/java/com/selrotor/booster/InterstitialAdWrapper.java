/*
 * Adapts an AdCaffe InterstitialView to InterstitialAdBase. A listener installed in the
 * constructor forwards dismiss, click and show callbacks and ignores loaded, no-fill and failure
 * callbacks. show asks the view to display only when it reports a loaded ad.
 */
package com.selrotor.booster;

import android.app.Activity;

import com.ad.adcaffe.adview.interstitial.InterstitialView;

public class InterstitialAdWrapper extends InterstitialAdBase {

    private InterstitialView interstitialView;

    private InterstitialView.InterstitialAdListener listener = new InterstitialView.InterstitialAdListener() {
        @Override
        public void onAdLoaded(InterstitialView interstitialView) {

        }

        @Override
        public void onAdDismissed(InterstitialView interstitialView) {
            notifyDismissed();
        }

        @Override
        public void onAdClick(InterstitialView interstitialView) {
            notifyClick();
        }

        @Override
        public void onShow(InterstitialView interstitialView) {
            notifyShown();
        }

        @Override
        public void onNoAdAvailable(InterstitialView interstitialView) {

        }

        @Override
        public void onFail(Exception exception) {

        }
    };

    public InterstitialAdWrapper(AdConfig3 adConfig3, InterstitialView interstitialView) {
        super(adConfig3);
        this.interstitialView = interstitialView;
        interstitialView.setInterstitialAdListener(listener);
    }

    @Override
    public void show(Activity activity) {
        AdLog.logDebug("AcbAdcaffeInterstitialAd", "show(), interstitialView = " + interstitialView);
        // With a null view, show logs and returns without notifying anything.
        if (interstitialView != null) {
            AdLog.logDebug("AcbAdcaffeInterstitialAd", "showAd(), interstitialAd.isLoaded() = " + interstitialView.isAdLoaded());
            try {
                // An ad that is not loaded is skipped silently, with no error notified to
                // listeners.
                if(interstitialView.isAdLoaded()) {
                    interstitialView.showAd();
                }
            }catch (Throwable t) {
                t.printStackTrace();
                notifyError(AdErrorFactory.create(9));
            }

        }
    }
}
