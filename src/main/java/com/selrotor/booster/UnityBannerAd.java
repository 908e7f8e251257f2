/*
 * Banner that takes the view cached by the shared UnityBannerAdapter, detaches it from any earlier
 * parent and returns it. A display event reports the banner as loaded, and a click is passed on as
 * a click. Release destroys the Unity banner and unregisters this ad from the adapter under its
 * first placement id.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.unity3d.services.banners.UnityBanners;

public class UnityBannerAd extends BannerAdBase implements AdManager.AdDisplayCallback {

    public UnityBannerAd(AdConfig3 adConfig) {
        super(adConfig);
    }

    private View bannerView;

    @Override
    public View createView(Context context) {
        // Null when the adapter holds no view or the SDK is not ready for the adapter's most
        // recently loaded placement.
        bannerView = UnityBannerAdapter.getInstance().getBannerView();

        AdLog.d("Unity Banner Adapter : " + bannerView);
        if (bannerView != null) {
            ViewParent parent = bannerView.getParent();
            // A view can have only one parent. Removing all children of the old parent (not just
            // this view) lets the caller attach the banner elsewhere.
            if (parent != null) {
                ((ViewGroup) parent).removeAllViews();
            }
            return bannerView;
        }
        return null;
    }

    @Override
    public void onAdDisplayed() {
        notifyLoaded();
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onRewarded() {
    }

    @Override
    public void onAdClicked() {
        AdLog.d("AcbUnityBannerAd", "onAdClicked");
        notifyClick();
    }


    @Override
    public void onAdDisplayFailed(AdError2 adError) {
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (bannerView != null) {
            // The banner is destroyed only when this ad actually received a view.
            UnityBanners.destroy();
            bannerView = null;
        }
        UnityBannerAdapter.getInstance().unregisterDisplayCallback(adConfig.getPlacementIds()[0], this);
    }
}
