package com.selrotor.booster;

import android.content.Context;

/**
 * An ExpressAd whose listeners are handed the view as an ExpressAd2, for the screens written
 * against this name.
 */
public class ExpressAd2 extends ExpressAd {

    public interface AdChanceListener extends ExpressAd.AdChanceListener {
    }

    public interface ExpressAdViewListener {
        void onAdShown(ExpressAd2 expressAd);

        void onAdClicked(ExpressAd2 expressAd);
    }

    public interface AdLoadListener {
        void onAdLoaded(ExpressAd2 expressAd, float cpm);

        void onAdFailed(ExpressAd2 expressAd, AdError2 error);
    }

    public ExpressAd2(Context context, String placementName, String chanceTag) {
        super(context, placementName, chanceTag);
    }

    public void setExpressAdViewListener(final ExpressAdViewListener listener) {
        super.setExpressAdViewListener(listener == null ? null : new ExpressAd.ExpressAdViewListener() {
            @Override
            public void onAdShown(ExpressAd expressAd) {
                listener.onAdShown(ExpressAd2.this);
            }

            @Override
            public void onAdClicked(ExpressAd expressAd) {
                listener.onAdClicked(ExpressAd2.this);
            }
        });
    }

    public void loadAd(final AdLoadListener listener) {
        super.loadAd(new ExpressAd.AdLoadListener() {
            @Override
            public void onAdLoaded(ExpressAd expressAd, float cpm) {
                listener.onAdLoaded(ExpressAd2.this, cpm);
            }

            @Override
            public void onAdFailed(ExpressAd expressAd, AdError2 error) {
                listener.onAdFailed(ExpressAd2.this, error);
            }
        });
    }
}
