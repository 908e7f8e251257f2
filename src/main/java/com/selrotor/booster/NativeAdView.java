package com.selrotor.booster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

/**
 * The app's frame for a native ad: the app inflates its own ad layout, tells this view which of
 * its children are the title, body, icon, media, ad choices and call to action, and binds an ad;
 * the ad then fills those children. The layout, or the network's view wrapping it, is shown inside
 * this frame.
 */
public class NativeAdView extends FrameLayout {
    private View contentView;
    private TextView titleView;
    private TextView bodyView;
    private View actionView;
    private View cornerView;
    private AcbNativeAdIconView iconView;
    private AcbNativeAdPrimaryView primaryView;
    private ViewGroup choiceView;
    private NativeAd4 ad;
    private String placementTag;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentView(View view) {
        contentView = view;
        showAdView(view);
    }

    public void setView(View view) {
        setContentView(view);
    }

    public void setAdContentView(View view) {
        setContentView(view);
    }

    public void setContainerView(View view) {
        setContentView(view);
    }

    public View getContentView() {
        return contentView;
    }

    /** Shows view as this frame's only child; it is the layout or a network view around it. */
    void showAdView(View view) {
        if (view == null || (getChildCount() == 1 && getChildAt(0) == view)) {
            return;
        }
        removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        addView(view, params != null ? new LayoutParams(params.width, params.height)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdTitleView(TextView view) {
        titleView = view;
    }

    public TextView getAdTitleView() {
        return titleView;
    }

    public void setAdBodyView(TextView view) {
        bodyView = view;
    }

    public TextView getAdBodyView() {
        return bodyView;
    }

    public void setAdActionView(View view) {
        actionView = view;
    }

    public View getAdActionView() {
        return actionView;
    }

    /** The view of the ad's social context or sponsor line. */
    public void setAdCornerView(View view) {
        cornerView = view;
    }

    public View getAdCornerView() {
        return cornerView;
    }

    public void setAdIconView(AcbNativeAdIconView view) {
        iconView = view;
    }

    public AcbNativeAdIconView getAdIconView() {
        return iconView;
    }

    public void setAdPrimaryView(AcbNativeAdPrimaryView view) {
        primaryView = view;
    }

    public AcbNativeAdPrimaryView getAdPrimaryView() {
        return primaryView;
    }

    public void setAdChoiceView(ViewGroup view) {
        choiceView = view;
    }

    public ViewGroup getAdChoiceView() {
        return choiceView;
    }

    /** The children a tap on which counts as a click on the ad. */
    List<View> getClickableViews() {
        List<View> views = new ArrayList<>();
        for (View view : new View[]{titleView, bodyView, actionView, iconView, primaryView}) {
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Draws ad into this view. The tag names where the ad is shown, for analytics. Binding another
     * ad first unbinds the one shown before.
     */
    public void bindAd(NativeAd4 ad, String placementTag) {
        this.placementTag = placementTag;
        bindAd(ad);
    }

    public void bindAd(NativeAd4 ad) {
        if (this.ad != null && this.ad != ad) {
            this.ad.unbind();
        }
        this.ad = ad;
        if (ad != null) {
            if (placementTag != null) {
                AdAnalytics.logEvent("ad_bind", "placement_tag", placementTag);
            }
            ad.bindTo(this);
        }
    }

    public void fillNativeAd(NativeAd4 ad) {
        bindAd(ad);
    }

    public void bind(NativeAd4 ad) {
        bindAd(ad);
    }

    public void bind(NativeAd4 ad, String placementTag) {
        bindAd(ad, placementTag);
    }

    public void render(NativeAd4 ad, String placementTag) {
        bindAd(ad, placementTag);
    }

    public NativeAd4 getAd() {
        return ad;
    }
}
