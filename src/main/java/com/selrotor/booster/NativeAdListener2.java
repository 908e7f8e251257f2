/*
 * Receives native ad events for load, show, view, click, progress, timing, expiry and failure.
 * Progress carries a count, while the shown and timed events carry the result.
 */
package com.selrotor.booster;

public interface NativeAdListener2 {
    void onNativeAdClicked(NativeAd4 nativeAd2);

    void onNativeAdExpired(NativeAd4 nativeAd2);

    void onNativeAdFailed(NativeAd4 nativeAd2);

    void onNativeAdLoaded(NativeAd4 nativeAd2);

    void onNativeAdProgress(NativeAd4 nativeAd2, long progress);

    void onNativeAdShown(AdResult adResult, NativeAd4 nativeAd2);

    void onNativeAdTimed(AdResult adResult, NativeAd4 nativeAd2, long completion);

    void onNativeAdViewed(NativeAd4 nativeAd2);
}
