/*
 * Receives banner events. The attach event hands over the view and frame layout parameters to
 * place it, and the fetch and ready events say whether the load was a preload.
 */
package com.selrotor.booster;

import android.view.View;
import android.widget.FrameLayout;

public interface BannerAdListener {
    void onBannerAttached(BannerAdBase bannerAd, View view, FrameLayout.LayoutParams layoutParams);

    void onBannerClicked(BannerAdBase bannerAd);

    void onBannerFetched(AdResult adResult, BannerAdBase bannerAd, boolean isPreLoading);

    void onBannerReady(AdResult adResult, BannerAdBase bannerAd, boolean isPreLoading);

    void onBannerShown(BannerAdBase bannerAd);
}
