/*
 * Adapts an AdCaffe BannerView to BannerAdBase. The constructor installs a listener that forwards
 * show and click callbacks as impression and click notifications while ignoring load, no-fill and
 * failure callbacks, and createView starts display and returns that same view.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.ad.adcaffe.adview.banner.BannerView;

public class BannerAdWrapper extends BannerAdBase{

    private BannerView bannerView;

    private BannerView.BannerAdListener listener = new BannerView.BannerAdListener() {
        @Override
        public void onAdLoaded(BannerView adsView) {

        }

        @Override
        public void onNoAdAvailable(BannerView adsView) {

        }

        @Override
        public void onShow(BannerView adsView) {
            notifyImpression();
        }

        @Override
        public void onAdClick(BannerView adsView) {
            notifyClick();
        }

        @Override
        public void onFail(Exception exception) {

        }
    };

    public BannerAdWrapper(AdConfig3 adConfig3, BannerView bannerView) {
        super(adConfig3);
        this.bannerView = bannerView;
        bannerView.setBannerAdListener(listener);
    }

    @Override
    public void destroy() {
        super.destroy();

        // The field is cleared here, so createView must not be called after destroy.
        if(bannerView != null){
            bannerView = null;
        }
    }

    @Override
    public View createView(Context context) {
        bannerView.showAd();
        return bannerView;
    }
}
