/*
 * Wraps a loaded AppLovin native ad as a NativeAd4, taking title, description, call-to-action and
 * image URLs from the SDK object and returning empty strings for subtitle and package name.
 * onRegister records an impression and makes each given view open the ad's click target. release
 * clears nativeAd, after which clicks are ignored.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import com.applovin.nativeAds.AppLovinNativeAd;

import java.util.List;

public class AppLovinNativeAd2 extends NativeAd4 {

    /**
     * Context used to launch the click target when a registered view is clicked.
     */
    private Context context;

    private AppLovinNativeAd nativeAd;

    public AppLovinNativeAd2(Context context, AdConfig3 adConfig, AppLovinNativeAd info) {
        super(adConfig);
        this.context = context;
        this.nativeAd = info;
    }

    @Override
    public String getTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public String getBody() {
        return nativeAd.getDescriptionText();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getCtaText();
    }

    @Override
    public String getIconUrl() {
        return nativeAd.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return nativeAd.getImageUrl();
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isIconViewMissing(NativeAdView adView) {
        return adView.getAdIconView() == null;
    }

    @Override
    protected void onRegister(View adView, List<View> views) {
        // An impression is recorded on each onRegister call, before any click listener is
        // attached.
        nativeAd.trackImpression();
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdLog.debug("AcbAppLovinAd_TAG", "onRegister().onClick()");

                    // release() sets nativeAd to null, so a click on a still-registered view after
                    // release is only logged.
                    if (nativeAd == null) {
                        AdLog.debug("AcbAppLovinAd_TAG", "onRegister().onClick(), nativeInfo is null");
                        return;
                    }
                    nativeAd.launchClickTarget(context);
                    // The click is passed on to the base class only after the click target has
                    // been launched.
                    notifyAdClicked();
                    AdLog.debug("AcbAppLovinAd_TAG", "onRegister().onClick(), startActivity()");

                }
            });
        }
    }

    @Override
    public void release() {
        super.release();
        nativeAd = null;
    }
}
