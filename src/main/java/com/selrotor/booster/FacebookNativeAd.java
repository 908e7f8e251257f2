/*
 * Adapts a Facebook Audience Network NativeAd to the NativeAd4 base. The text getters read
 * straight from the SDK ad. When the base asks for icon and primary views, they are created as an
 * SDK AdIconView and MediaView and kept in fields; registerViews then hands those fields and the
 * clickable views to the SDK. The SDK's click and impression callbacks become base notifications,
 * and release destroys the SDK ad and detaches its listener.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public class FacebookNativeAd extends NativeAd4 {

    /**
     * Set once in the constructor; every getter and registration goes through it.
     */
    private NativeAd nativeAd;
    /**
     * Filled by createIconView and passed to the SDK in registerViews, so it is still null if
     * registration happens first.
     */
    private AdIconView iconView;
    /**
     * Filled by createPrimaryView; like iconView, it must exist before registerViews runs or the
     * SDK receives null.
     */
    private MediaView mediaView;
    private CountdownTimer impressionTracker;

    public FacebookNativeAd(AdConfig3 adConfig, NativeAd nativeAd) {
        super(adConfig);
        this.nativeAd = nativeAd;
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                AdLog.d("AcbFBNativeAd", "onLoggingImpression");
                notifyAdImpression();
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }
        });
    }

    @Override
    public void configureFlags(int flags, boolean landscapeOnly, NativeAdOptions options) {
        // Clears every bit set in the inherited unsupportedFlags before the base sees the flags;
        // for example, flags 0b0110 with unsupportedFlags 0b0100 passes 0b0010.
        super.configureFlags(~unsupportedFlags & flags, landscapeOnly, options);
    }

    @Override
    public boolean isVideoSupported() {
        return true;
    }

    @Override
    public String getAdvertiser() {
        return nativeAd.getAdvertiserName();
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    public String getSocialContext() {
        return nativeAd.getAdSocialContext();
    }

    @Override
    public String getBody() {
        return nativeAd.getAdBodyText();
    }

    @Override
    public String getDefaultUrl() {
        // An empty string rather than null, unlike getPrivacyUrl below.
        return "";
    }

    @Override
    protected void addAdChoices(NativeAdView nativeAdView) {
        super.addAdChoices(nativeAdView);

        ViewGroup adChoicesContainer = nativeAdView.getAdChoiceView();
        if (adChoicesContainer != null) {
            // Whatever the base put in the container is removed and replaced by the SDK's own
            // AdChoicesView, and the container is forced visible.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.setVisibility(View.VISIBLE);
            AdChoicesView adChoicesView = new AdChoicesView(nativeAdView.getContext(), nativeAd, true);
            adChoicesContainer.addView(adChoicesView);
        }
    }

    @Override
    protected void createIconView(Context context, AcbNativeAdIconView iconView3) {
        iconView = new AdIconView(context);
        iconView3.setNetworkView(iconView);
    }

    @Override
    protected void createPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        mediaView = new MediaView(context);
        primaryView.setNetworkView(mediaView);
    }

    @Override
    protected void registerViews(View customRootView, final List<View> clickableViews) {
        // A non-empty list registers only those views as clickable; with a null or empty list the
        // SDK is given the root alone.
        if (clickableViews != null && clickableViews.size() > 0) {
            nativeAd.registerViewForInteraction(customRootView, mediaView, iconView, clickableViews);
        } else {
            nativeAd.registerViewForInteraction(customRootView, mediaView, iconView);
        }
    }

    @Override
    public boolean hasMissingViews(NativeAdView adView) {
        View callToActionView = adView.getAdActionView();
        AcbNativeAdIconView iconView = adView.getAdIconView();
        ViewGroup adChoicesContainer = adView.getAdChoiceView();
        View socialContextView = adView.getAdCornerView();
        View titleView = adView.getAdTitleView();
        AcbNativeAdPrimaryView mediaView = adView.getAdPrimaryView();

        // 这里iconView也可以由多媒体内容显示
        return socialContextView == null ||
                titleView == null ||
                iconView == null && mediaView == null ||
                adChoicesContainer == null ||
                callToActionView == null;
    }

    @Override
    public void unregisterAd() {
        if (impressionTracker != null) {
            impressionTracker.cancel();
            impressionTracker = null;
        }
        // Detaches the views registered in registerViews from the SDK ad.
        nativeAd.unregisterView();
    }

    @Override
    public String getPrivacyUrl() {
        return null;
    }

    @Override
    public String getFakeUrl() {
        return "AcbFBNativeAd fake url";
    }

    @Override
    public List<String> getRequiredAssets() {
        // Builds a new list of six asset names on every call, so callers may change it.
        List<String> assets = new ArrayList<>();
        assets.add("image");
        assets.add("icon");
        assets.add("title");
        assets.add("body");
        assets.add("subtitle");
        assets.add("callToAction");
        return assets;
    }

    @Override
    public boolean isInvalidated() {
        AdLog.d("AcbFBNativeAd", "ad is invalidated " + nativeAd.isAdInvalidated());
        if (nativeAd != null) {
            return nativeAd.isAdInvalidated() || super.isInvalidated();
        }
        return super.isInvalidated();
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        // The SDK ad is destroyed and then its listener cleared; the field itself keeps the
        // reference.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd.setAdListener(null);
        }
    }

}
