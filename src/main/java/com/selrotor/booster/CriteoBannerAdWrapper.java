/*
 * Wraps a Criteo banner view as a BannerAdBase: getView asks the banner to display its ad and
 * returns it, or null if none was given, and the report methods record impressions and clicks.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.criteo.view.CriteoBannerAd;

public class CriteoBannerAdWrapper extends BannerAdBase {
    private CriteoBannerAd bannerAd;

    public CriteoBannerAdWrapper(AdConfig3 adConfig, CriteoBannerAd bannerAd) {
        super(adConfig);
        this.bannerAd = bannerAd;
    }

    @Override
    public View getView(Context context) {
        if (this.bannerAd != null) {
            this.bannerAd.displayAd();
        }
        return this.bannerAd;
    }

    public void reportImpression() {
        trackImpression();
    }

    public void reportClick() {
        super.trackClick();
    }
}
