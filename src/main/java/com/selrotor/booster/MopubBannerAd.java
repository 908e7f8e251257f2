/*
 * Wraps a MoPubView created elsewhere as a banner ad, forwarding its clicks and tearing the view
 * down on the shared handler thread when destroyed.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MopubBannerAd extends BannerAdBase {
    private MoPubView bannerView;
    public MopubBannerAd(final AdConfig3 adConfig, final MoPubView moPubBanner) {
        super(adConfig);

        bannerView = moPubBanner;
        // Only clicks are forwarded; load, failure, expand and collapse events are ignored.
        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {

            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                notifyBannerClicked();
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {

            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {

            }
        });
    }

    @Override
    protected void destroy() {
        super.destroy();
        // Teardown is posted to ThreadManager's handler, and the null check turns a second destroy
        // into a no-op.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null) {
                    bannerView.setBannerAdListener(null);
                    bannerView.destroy();
                    bannerView = null;
                }
            }
        });
    }

    @Override
    public View getAdView(Context context) {
        // Returns the same view on each call until the posted teardown clears it, after which this
        // returns null; the context is unused.
        return bannerView;
    }
}
