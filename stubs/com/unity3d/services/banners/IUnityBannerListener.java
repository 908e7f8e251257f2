// Stand-in for the Unity Ads SDK's IUnityBannerListener.
package com.unity3d.services.banners;

import android.view.View;

/**
 * Events of the Unity banner.
 */
public interface IUnityBannerListener {
    void onUnityBannerLoaded(String placementId, View view);

    void onUnityBannerUnloaded(String placementId);

    void onUnityBannerShow(String placementId);

    void onUnityBannerClick(String placementId);

    void onUnityBannerHide(String placementId);

    void onUnityBannerError(String message);
}
