// Stand-in for the Google Mobile Ads SDK's AdListener: ad events, each a no-op unless overridden.
package com.google.android.gms.ads;

/**
 * Banner and interstitial events; they arrive on the main thread.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
