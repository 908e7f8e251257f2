/*
 * Wraps an AdMob AdView as a banner, reporting impressions and treating onAdOpened as a click.
 * Release tears the view down on the main thread through ThreadManager's main handler.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class AdMobBannerAd extends BannerAdBase {

    private AdView adView;

    public AdMobBannerAd(AdConfig3 config, AdView adView) {
        super(config);
        this.adView = adView;
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdImpression() {
                notifyBannerImpression();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                notifyBannerClicked();
            }
        });
    }

    @Override
    protected void release() {
        super.release();
        // Teardown is posted rather than run inline, so the view is destroyed on the main thread.
        // Until the post runs, getView still returns the old view; afterwards it returns null.
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    try {
                        adView.setAdListener(null);
                        adView.destroy();
                    } catch (Exception e) {
                        try {
                            CrashReporter.getInstance().logException(e);
                        } catch (Throwable ignored) {
                        }
                    }
                    adView = null;
                }
            }
        });
    }

    @Override
    public View getView(Context context) {
        return adView;
    }

}
