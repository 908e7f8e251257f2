// Stand-in for the AdCaffe SDK's BannerView: a blank banner view.
package com.ad.adcaffe.adview.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Blank banner; showing it makes it visible and reports it shown.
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

    private BannerAdListener listener;

    public BannerView(Context context) {
        super(context);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onShow(this);
        }
    }
}
