package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;

/**
 * Wraps a ready BannerView and reports it as displayed when its landing page closes; the
 * landing page opening is not forwarded.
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
            public void onWillOpenLandingPage(BaseView bannerStateEvent) {}
            @Override
            public void onWillCloseLandingPage(BaseView bannerStateEvent) {
                notifyDisplayed();
            }
        });

    }

    @Override
    public void release() {
        if (null != bannerView) {
            this.bannerView.destroy();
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
