/*
 * Renders an Amazon DTB bid as a banner by loading HTML built from the bid into an MRAID banner
 * view, and forwards clicks and displays to the base class.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.MraidBannerView;
import com.amazon.device.ads.MraidSize;

public class AmazonDtbBannerAd extends BannerAdBase {

    /**
     * Holds the bid response, not an ad config, despite its name.
     */
    private DTBAdResponse placement;

    public AmazonDtbBannerAd(AdConfig3 placement, DTBAdResponse bid) {
        super(placement);
        this.placement = bid;
    }

    @Override
    public View getAdView(Context context) {
        MraidBannerView bannerView = new MraidBannerView(context);
        MraidSize size;
        // Only widths 320 and 300 are handled; any other width returns an MraidBannerView with
        // nothing loaded.
        if (getConfig().getBannerSize().getWidth() == 320) {
            size = MraidSize.MRAID_BANNER;
        } else if (getConfig().getBannerSize().getWidth() == 300) {
            size = MraidSize.MRAID_LARGE_BANNER;
        } else {
            return bannerView;
        }
        bannerView.load(size, AmazonDtbHelper.buildHtml(placement), new MraidBannerView.Listener() {
            // Load failures produce no notification, so the base class hears nothing when loading
            // fails.
            @Override
            public void onAdFailed(Exception e) {

            }

            @Override
            public void onAdClicked(MraidBannerView mraidBannerView) {
                notifyAdClicked();
            }

            @Override
            public void onAdDisplayed(MraidBannerView mraidBannerView) {
                notifyAdShown();
            }
        });
        return bannerView;
    }

    @Override
    protected void doRelease() {
        super.doRelease();
    }
}
