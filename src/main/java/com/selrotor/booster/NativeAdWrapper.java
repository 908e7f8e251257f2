/*
 * Adapts an AdCaffe native ad to NativeAd4. Text getters read the title, description and call to
 * action from the ad, and the listener forwards only show and click as impression and click.
 * Rendering picks view types by whether the ad wraps a Facebook native ad: Facebook MediaView and
 * AdIconView if so, plain ImageViews otherwise. registerViews then passes the views stored by
 * renderIcon and renderPrimary to registerViewForInteraction, so both render methods must run
 * first.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ad.adcaffe.adview.native_ad.AdCaffeNativeAd;
import com.ad.adcaffe.adview.native_ad.NativeAdManager;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public class NativeAdWrapper extends NativeAd4 {

    private AdCaffeNativeAd nativeAd;

    private ImageView iconImageView, mediaImageView;

    private MediaView mediaView;

    private AdIconView adIconView;

    private NativeAdManager.NativeAdListener listener = new NativeAdManager.NativeAdListener(){

        @Override
        public void onAdLoaded(AdCaffeNativeAd adCaffeNativeAd) {

        }

        @Override
        public void onFail(Exception e) {

        }

        @Override
        public void onNoAdAvailable() {

        }

        @Override
        public void onShow() {
            notifyImpression();
        }

        @Override
        public void onAdClick() {
            notifyClick();
        }
    };

    public NativeAdWrapper(AdConfig3 adConfig3, AdCaffeNativeAd nativeAd) {
        super(adConfig3);
        this.nativeAd = nativeAd;
        this.nativeAd.setListener(listener);
    }

    /**
     * Advertiser, privacy URL and AdChoices URL are null while social context is an empty string,
     * so callers must handle both forms of absence.
     */
    @Override
    public String getAdvertiser() {
        return null;
    }

    @Override
    public String getSocialContext() {
        return "";
    }

    @Override
    public String getDescription() {
        return nativeAd.getDesc();
    }

    @Override
    public void onAdRendered() {

    }

    @Override
    public String getTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public String getPrivacyUrl() {
        return null;
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getCall_to_action();
    }

    @Override
    protected void renderIcon(Context context, AcbNativeAdIconView acbAdIconView) {
        // A Facebook-backed ad gets a new AdIconView on each render; otherwise one ImageView is
        // created on first use and reused by later renders.
        if(null != nativeAd.getFacebookNativeAd()){
            adIconView = new AdIconView(context);
            acbAdIconView.setNetworkView(adIconView);
        }else {
            if (iconImageView == null) {
                iconImageView = new ImageView(context);
            }
            acbAdIconView.setNetworkView(iconImageView);
        }
    }

    @Override
    protected void renderPrimary(Context context, AcbNativeAdPrimaryView acbAdPrimaryView) {
        // Same split as the icon: a new MediaView each time for Facebook-backed ads, otherwise one
        // reused ImageView.
        if(null != nativeAd.getFacebookNativeAd()){
            mediaView = new MediaView(context);
            acbAdPrimaryView.setNetworkView(mediaView);
        }else {
            if (mediaImageView == null) {
                mediaImageView = new ImageView(context);
            }
            acbAdPrimaryView.setNetworkView(mediaImageView);
        }
    }

    @Override
    protected void registerViews(View acbAdView, List<View> clickableViews) {
        if(null != nativeAd.getFacebookNativeAd()){
            // The clickable list must really be an ArrayList, since the cast throws
            // ClassCastException for any other List.
            nativeAd.registerViewForInteraction(acbAdView, mediaView, adIconView, (ArrayList<View>) clickableViews);
        }else {
            nativeAd.registerViewForInteraction(acbAdView, mediaImageView, iconImageView, (ArrayList<View>) clickableViews);
        }
    }

    @Override
    protected boolean isCompatible(NativeAdView nativeAdView) {
        return false;
    }

    @Override
    public String getAdChoicesUrl() {
        return null;
    }
}
