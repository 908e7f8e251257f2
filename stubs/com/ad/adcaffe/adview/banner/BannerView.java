// Stand-in for the AdCaffe SDK's BannerView: a blank banner view.
package com.ad.adcaffe.adview.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Blank banner; showing it only makes it visible.
 */
public class BannerView extends FrameLayout {

    /** Events of one banner. */
    public interface BannerAdListener {
        void onAdLoaded(BannerView bannerView);

        void onNoAdAvailable(BannerView bannerView);

        void onShow(BannerView bannerView);

        void onAdClick(BannerView bannerView);

        void onFail(Exception exception);
    }

    public BannerView(Context context) {
        super(context);
    }

    public void showAd() {
        setVisibility(VISIBLE);
    }
}
