package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.ad.adcaffe.adview.banner.BannerView;

/**
 * Wraps an AdCaffe BannerView; of its callbacks, only impression and click are forwarded.
 */
public class BannerAdWrapper extends BannerAdBase{

    private BannerView bannerView;

    private BannerView.YP listener = new BannerView.YP() {
        @Override
        public void YP(BannerView adsView) {

        }

        @Override
        public void El(BannerView adsView) {

        }

        @Override
        public void fz(BannerView adsView) {
            notifyImpression();
        }

        @Override
        public void GA(BannerView adsView) {
            notifyClick();
        }

        @Override
        public void YP(Exception exception) {

        }
    };

    public BannerAdWrapper(AdConfig3 adConfig3, BannerView bannerView) {
        super(adConfig3);
        this.bannerView = bannerView;
    }

    @Override
    public void destroy() {
        super.destroy();

        if(bannerView != null){
            bannerView = null;
        }
    }

    /**
     * Calls showAd and returns the same view on every call. It must not be called after destroy,
     * which nulls bannerView.
     */
    @Override
    public View createView(Context context) {
        bannerView.showAd();
        return bannerView;
    }
}
