/*
 * Wraps one InMobi native ad for the native ad base. The title, description and icon getters read
 * straight from the wrapped ad. bindView asks it for a primary view sized to the container's width
 * and installs that view, and clicks on the container are reported back to it. loadAd only raises
 * the base impression, and show only runs the base render path.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.View;

import java.util.List;

import com.inmobi.ads.InMobiNative;

import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

/**
 * Native ad wrapping one InMobiNative. release() destroys that data and clears the field, so
 * the title, description and icon getters must not be called afterwards.
 */
public class NativeAd3 extends NativeAd4 {

    private InMobiNative nativeAd;
    private View view;


    public NativeAd3(AdConfig3 config, InMobiNative ad) {
        super(config);
        nativeAd = ad;
    }

    @Override
    public String getTitle() {
        return nativeAd.getAdTitle();
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return nativeAd.getAdDescription();
    }

    @Override
    public String getIconUrl() {
        return nativeAd.getAdIconUrl();
    }

    @Override
    public String getAdvertiser() {
        return null;
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public String getState() {
        // Returns "" once release has cleared the wrapped ad. Known SDK state values map to names
        // (1 gives "STATE_DOWNLOADED"), and any other value leaves the result null.
        String state = null;
        if (nativeAd == null) {
            state = "";
            return state;
        }
        switch (nativeAd.getAdState().getValue()) {
            case -1:
                state = "STATE_INITIALIZING";
                break;
            case 0:
                state = "STATE_DOWNLOADING";
                break;
            case 1:
                state = "STATE_DOWNLOADED";
                break;
            case 2:
                state = "STATE_ERROR";
                break;
            case -2:
                state = "STATE_UNINITIALIZED";
                break;
        }
        return state;
    }

    public void show() {
        renderAd();
    }

    /**
     * Release the reference with native ad
     */
    @Override
    public void release() {
        if (view != null) {
            view = null;
        }
        // Destroying the ad and clearing the field makes a second release call do nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    /**
     * No request is made here; calling it only raises an impression notification.
     */
    public void loadAd() {
        notifyAdImpression();
    }

    @Override
    protected boolean checkNativeAdView(NativeAdView nativeAdView) {
        return false;
    }


    @Override
    protected void bindView(Context context, AcbNativeAdPrimaryView view) {
        // The container's current width is passed on; a container that has not been laid out yet
        // reports 0.
        this.view = nativeAd.getPrimaryView(context, view, view, view.getWidth());
        view.setNetworkView(this.view);
    }

    @Override
    protected void registerClickListeners(View container, List<View> clickable) {
        // Only the container gets a click listener; the views in the clickable list get none.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAd.reportAdClick();
            }
        });
    }

    /**
     * Empty, so displayed notifications do nothing for this ad; its impression comes from loadAd
     * instead.
     */
    @Override
    public void notifyAdDisplayed() {
    }
}
