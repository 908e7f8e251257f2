package com.selrotor.booster;

public interface NativeAdListener2 {
    void onNativeAdClicked(NativeAd2 nativeAd2);

    void onNativeAdExpired(NativeAd2 nativeAd2);

    void onNativeAdFailed(NativeAd2 nativeAd2);

    void onNativeAdLoaded(NativeAd2 nativeAd2);

    /**
     * Progress and completion are reported as long values.
     */
    void onNativeAdProgress(NativeAd2 nativeAd2, long progress);

    void onNativeAdShown(AdResult adResult, NativeAd2 nativeAd2);

    /**
     * Reports the result, the ad and the completion value together.
     */
    void onNativeAdTimed(AdResult adResult, NativeAd2 nativeAd2, long completion);

    void onNativeAdViewed(NativeAd2 nativeAd2);
}
