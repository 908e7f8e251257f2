package com.selrotor.booster;

import android.view.View;
import android.widget.FrameLayout;

public interface BannerAdListener {
    /**
     * Receives the view to attach along with the layout params to use.
     */
    void onBannerAttached(BannerAd bannerAd, View view, FrameLayout.LayoutParams layoutParams);

    void onBannerClicked(BannerAd bannerAd);

    /**
     * The flag tells whether the fetch was a preload.
     */
    void onBannerFetched(AdResult adResult, BannerAd bannerAd, boolean isPreLoading);

    void onBannerReady(AdResult adResult, BannerAd bannerAd, boolean isPreLoading);

    void onBannerShown(BannerAd bannerAd);
}
