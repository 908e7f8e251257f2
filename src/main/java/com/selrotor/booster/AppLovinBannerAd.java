/*
 * Wraps an already created AppLovin banner view, forwarding its clicks to the base class and
 * destroying the view on release.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;

public class AppLovinBannerAd extends BannerAdBase {

    private AppLovinAdView adView;

    public AppLovinBannerAd(AdConfig3 placement, AppLovinAdView adView) {
        super(placement);
        this.adView = adView;
        // The constructor dereferences adView, so it must not be null.
        adView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                AdLog.d("AcbApplovinBannerAd", "Banner Clicked");
                notifyAdClicked();
            }
        });
    }

    @Override
    public View getAdView(Context context) {
        return adView;
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        if (adView != null) {
            // The listener is cleared before destroy so no click reaches this object after
            // release.
            adView.setAdClickListener(null);
            adView.destroy();
        }
    }
}
