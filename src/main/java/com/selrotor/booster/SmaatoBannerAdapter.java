package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.smaato.soma.BannerView;

/**
 * Wraps a ready BannerView and reports it as displayed once its banner finishes loading.
 * Landing-page events are not forwarded.
 */
public class SmaatoBannerAdapter extends BannerAdBase {
    private BannerView bannerView;

    /**
     * bannerView must be non-null, because the listener is registered on it immediately.
     */
    public SmaatoBannerAdapter(AdConfig3 config, BannerView bannerView) {
        super(config);

        this.bannerView = bannerView;
        this.bannerView.setBannerStateListener(new BannerStateListener() {
            @Override
            public void onWillOpenLandingPage(BannerStateEvent bannerStateEvent) {}
            @Override
            public void onBannerLoaded(BannerStateEvent bannerStateEvent) {
                notifyDisplayed();
            }
        });

    }

    @Override
    public void release() {
        if (null != bannerView) {
            this.bannerView.a9();
        }
        super.release();
    }

    /**
     * The context argument is not read.
     */
    @Override
    public View getView(Context context) {
        return this.bannerView;
    }
}
