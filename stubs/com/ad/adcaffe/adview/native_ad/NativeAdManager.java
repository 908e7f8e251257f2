// Stand-in for the AdCaffe SDK's NativeAdManager; the code uses only its listener type.
package com.ad.adcaffe.adview.native_ad;

/**
 * Holder of the native ad listener type.
 */
public class NativeAdManager {
    private NativeAdManager() {
    }

    /** Events of one native ad. */
    public interface NativeAdListener {
        void onAdLoaded(AdCaffeNativeAd adCaffeNativeAd);

        void onFail(Exception e);

        void onNoAdAvailable();

        void onShow();

        void onAdClick();
    }
}
