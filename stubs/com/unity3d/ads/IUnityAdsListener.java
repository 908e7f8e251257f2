// Stand-in for the Unity Ads SDK's IUnityAdsListener.
package com.unity3d.ads;

/**
 * Readiness, start, finish and error events of Unity Ads placements.
 */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
