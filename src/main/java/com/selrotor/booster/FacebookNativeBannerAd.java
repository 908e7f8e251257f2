/*
 * Adapts a Facebook Audience Network NativeBannerAd to the NativeAd4 base in the same way as the
 * full native wrapper, but with an icon only. No media view is created, so registerViews hands the
 * SDK the root, the AdIconView from createIconView and the clickable views. Flags are ignored, no
 * layout is ever reported as missing views, and release clears the SDK listener and then destroys
 * the ad.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;

public class FacebookNativeBannerAd extends NativeAd4 {

    private NativeBannerAd nativeBannerAd;
    private AdIconView iconView;

    public FacebookNativeBannerAd(Context context, AdConfig3 adConfig, NativeBannerAd nativeBannerAd) {
        super(adConfig);
        this.nativeBannerAd = nativeBannerAd;
        nativeBannerAd.setAdListener(new NativeAdListener() {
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
                AdLog.d("AcbFacebookNativeBannerAd", "onLoggingImpression");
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
    }

    @Override
    public boolean isVideoSupported() {
        return true;
    }

    @Override
    public String getAdvertiser() {
        return nativeBannerAd.getAdvertiserName();
    }

    @Override
    public String getCallToAction() {
        return nativeBannerAd.getAdCallToAction();
    }

    @Override
    public String getSocialContext() {
        return nativeBannerAd.getAdSocialContext();
    }

    @Override
    public String getBody() {
        return nativeBannerAd.getAdBodyText();
    }

    @Override
    protected void addAdChoices(NativeAdView nativeAdView) {
        super.addAdChoices(nativeAdView);

        ViewGroup adChoicesContainer = nativeAdView.getAdChoiceView();
        if (adChoicesContainer != null) {
            adChoicesContainer.removeAllViews();
            adChoicesContainer.setVisibility(View.VISIBLE);
            AdChoicesView adChoicesView = new AdChoicesView(nativeAdView.getContext(), nativeBannerAd, true);
            adChoicesContainer.addView(adChoicesView);
        }
    }

    @Override
    protected void createIconView(Context context, AcbNativeAdIconView iconView3) {
        iconView = new AdIconView(context);
        // Kept in a field for registerViews; registering before this runs hands the SDK a null
        // icon view.
        iconView3.setNetworkView(iconView);
    }

    @Override
    protected boolean hasMissingViews(NativeAdView adView) {
        // Always false, so any layout is accepted, even one without a title, call-to-action or
        // AdChoices holder.
        return false;
    }

    @Override
    protected void registerViews(View customRootView, final List<View> clickableViews) {
        // Detaches any earlier registration before registering the new root, so repeated calls
        // start from an unregistered ad.
        unregisterAd();
        // A non-empty list limits clicks to those views; a null or empty list registers the root
        // alone.
        if (clickableViews != null && clickableViews.size() > 0) {
            nativeBannerAd.registerViewForInteraction(customRootView, iconView, clickableViews);
        } else {
            nativeBannerAd.registerViewForInteraction(customRootView, iconView);
        }
    }

    @Override
    public void unregisterAd() {
        nativeBannerAd.unregisterView();
    }

    @Override
    public String getPrivacyUrl() {
        return null;
    }

    @Override
    public String getDefaultUrl() {
        // Null here, where the full native wrapper returns an empty string.
        return null;
    }

    @Override
    public String getFakeUrl() {
        return "FakeIconUrl";
    }

    @Override
    public List<String> getRequiredAssets() {
        // A new four-name list on each call, with no "image" or "body" entry, unlike the full
        // native ad.
        List<String> assets = new ArrayList<>();
        assets.add("icon");
        assets.add("title");
        assets.add("subtitle");
        assets.add("callToAction");
        return assets;
    }

    @Override
    public boolean isInvalidated() {
        AdLog.d("AcbFacebookNativeBannerAd", "ad is invalidated " + nativeBannerAd.isAdInvalidated());
        if (nativeBannerAd != null) {
            return nativeBannerAd.isAdInvalidated() || super.isInvalidated();
        }
        return super.isInvalidated();
    }

    @Override
    protected void doRelease() {
        super.doRelease();
        if (nativeBannerAd != null) {
            // The listener is cleared before destroy, the reverse of the full native wrapper's
            // order; the field stays set.
            nativeBannerAd.setAdListener(null);
            nativeBannerAd.destroy();
        }
    }
}
