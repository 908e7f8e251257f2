/*
 * Adapts a Facebook Audience Network AdView to the banner base class. The SDK's click and
 * impression callbacks become base notifications, the view's own invalidation feeds
 * isInvalidated(), and release destroys the view on the shared ThreadManager handler.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

public class FacebookBannerAd extends BannerAdBase {

    private AdView adView;

    public FacebookBannerAd(AdConfig3 bdConfig, AdView adView) {
        super(bdConfig);
        this.adView = adView;
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Banner ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Banner ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Banner ad impression
                notifyAdImpression();
            }
        });
    }

    @Override
    public boolean isInvalidated() {
        // Reads the field once into a local because doRelease nulls it from a posted task; once it
        // is null, only the base state decides.
        AdView view = adView;
        if (view != null) {
            AdLog.d("AcbFacebookBannerAd", "ad is invalidated " + view.isAdInvalidated());
            return view.isAdInvalidated() || super.isInvalidated();
        }
        return super.isInvalidated();
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // Destruction is posted, so the field stays set until the task runs, and isInvalidated()
        // and getAdView() can still see the view until then.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.destroy();
                    adView.setAdListener(null);
                    adView = null;
                }
            }
        });
    }

    @Override
    public View getAdView(Context context) {
        // Returns null once the release task has run; the context argument is not used.
        return adView;
    }
}
