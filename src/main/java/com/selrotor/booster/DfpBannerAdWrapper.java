/*
 * Wraps a Google Ad Manager PublisherAdView as a banner: the constructor hooks the view's listener
 * so impressions and openings become impression and click tracking, getView returns the view, and
 * release tears it down on the ThreadManager handler.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class DfpBannerAdWrapper extends BannerAdBase{
    private PublisherAdView adView;
    public DfpBannerAdWrapper(AdConfig3 adConfig, PublisherAdView adView) {
        super(adConfig);
        this.adView = adView;
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdImpression() {
                DfpBannerAdWrapper.this.trackImpression();
            }

            // Opening the ad is counted as a click.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                DfpBannerAdWrapper.this.trackClick();
            }
        });
    }

    @Override
    public View getView(Context context) {
        return adView;
    }

    @Override
    protected void release() {
        // Destruction is posted, so it runs after super.release returns; the null check keeps a
        // second release from touching a destroyed view.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (DfpBannerAdWrapper.this.adView != null) {
                    DfpBannerAdWrapper.this.adView.setAdListener(null);
                    DfpBannerAdWrapper.this.adView.destroy();
                    DfpBannerAdWrapper.this.adView = null;
                }
            }
        });
        super.release();
    }
}
