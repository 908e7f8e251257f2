package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

/**
 * A loaded native ad: its texts and images, drawn by the app into a NativeAdView it lays out
 * itself. Binding fills the view's title, body and call-to-action, lets the network fill the icon
 * and media slots (or shows the image URLs there), adds the network's ad choices and registers the
 * views that count as a click.
 *
 * The native ad classes were written against several names for each of these steps and for each
 * text; every name is here, chained so that whichever one a class overrides is used.
 */
public abstract class NativeAd4 extends AdClickEvent {

    /** The kind of a Google native ad. */
    public enum AdType {
        APP,
        CONTENT
    }

    /** Options of how a native ad renders, passed with configure. */
    public static class NativeAdOptions {
        public boolean preferVideo;
        public boolean muted = true;
    }

    /** Hears the clicks on a native ad. */
    public interface AdClickListener {
        void onAdClicked(AdClickEvent ad);
    }

    public static final int FLAG_IMAGE = 1;
    public static final int FLAG_ICON = 2;
    public static final int FLAG_VIDEO = 4;

    /** Render flags a network cannot honour; configure drops them. */
    protected int excludedFlags;
    protected int unsupportedFlags;
    protected int excludedOptions;

    private AdClickListener clickListener;
    private NativeAdView boundView;
    private int flags = FLAG_IMAGE | FLAG_ICON;
    private NativeAdOptions options = new NativeAdOptions();

    protected NativeAd4(AdConfig3 adConfig) {
        super(adConfig);
    }

    public void setAdClickListener(AdClickListener listener) {
        this.clickListener = listener;
    }

    public void setClickListener(AdClickListener listener) {
        setAdClickListener(listener);
    }

    @Override
    protected void onClicked() {
        if (clickListener != null) {
            clickListener.onAdClicked(this);
        }
    }

    // ---------------------------------------------------------------- texts and images

    /** Networks that name the advertiser rather than a headline (Facebook) show that as the title. */
    public String getTitle() {
        return getAdvertiser();
    }

    public String getSubtitle() {
        return "";
    }

    public String getBody() {
        return getDescription();
    }

    public String getDescription() {
        return getDetailText();
    }

    public String getDetailText() {
        return "";
    }

    public String getCallToAction() {
        return getActionText();
    }

    public String getActionText() {
        return "";
    }

    public String getAdvertiser() {
        return getSponsor();
    }

    public String getSponsor() {
        return "";
    }

    public String getSocialContext() {
        return "";
    }

    public String getIconUrl() {
        return getIconImageUrl();
    }

    public String getIconImageUrl() {
        return "";
    }

    public String getImageUrl() {
        return getMainImageUrl();
    }

    public String getMainImageUrl() {
        return "";
    }

    public String getPrivacyUrl() {
        return getPrivacyLink();
    }

    public String getPrivacyLink() {
        return getAdChoicesUrl();
    }

    public String getAdChoicesUrl() {
        return getAdChoiceUrl();
    }

    public String getAdChoiceUrl() {
        return "";
    }

    /** Where a click on an ad that has no network click handling leads. */
    public String getDefaultUrl() {
        return "";
    }

    public String getFakeUrl() {
        return "";
    }

    /** The ad's landing page, for logs. */
    public String getUrl() {
        return getDefaultUrl();
    }

    public String getStoreName() {
        return "";
    }

    public String getPackageName() {
        return "";
    }

    public String getState() {
        return "";
    }

    /** The texts and images this ad cannot be shown without. */
    public List<String> getRequiredAssets() {
        List<String> assets = new ArrayList<>();
        assets.add("title");
        return assets;
    }

    public boolean hasMediaView() {
        return false;
    }

    public boolean isVideoSupported() {
        return false;
    }

    public boolean isAvailable() {
        return !isInvalidated();
    }

    public boolean isRenderable() {
        return isAvailable();
    }

    // ---------------------------------------------------------------- options

    public void configure(int flags, boolean useDefaultImageContainer, NativeAdOptions options) {
        this.flags = flags & ~(excludedFlags | unsupportedFlags | excludedOptions);
        this.options = options != null ? options : new NativeAdOptions();
    }

    public void configureFlags(int flags, boolean landscapeOnly, NativeAdOptions options) {
        configure(flags, landscapeOnly, options);
    }

    protected int getFlags() {
        return flags;
    }

    protected NativeAdOptions getOptions() {
        return options;
    }

    /** Hooks for networks that fetch or warm up their assets before a render. */
    public void prepare() {
    }

    public void preload() {
        prepare();
    }

    // ---------------------------------------------------------------- binding

    /** Draws this ad into the view; the view's previous ad, if another, is unbound first. */
    void bindTo(NativeAdView view) {
        if (boundView != null && boundView != view) {
            unbind();
        }
        boundView = view;
        renderAd();
    }

    /** Draws this ad again into the view it is bound to. */
    protected void renderAd() {
        NativeAdView view = boundView;
        if (view == null || isReleased()) {
            return;
        }
        Context context = view.getContext();
        if (hasMissingViews(view)) {
            AdLog.w("NativeAd", getClass().getSimpleName() + " misses some views of its layout");
        }
        bindView(view);
        setText(view.getAdTitleView(), getTitle());
        setText(view.getAdBodyView(), getBody());
        setText(view.getAdActionView(), getCallToAction());
        setText(view.getAdCornerView(), getSocialContext());
        if (view.getAdIconView() != null) {
            renderIcon(context, view.getAdIconView());
        }
        if (view.getAdPrimaryView() != null) {
            renderPrimary(context, view.getAdPrimaryView());
        }
        addAdChoices(view);
        View content = view.getContentView();
        if (content != null) {
            view.showAdView(createAdView(view, context, content));
            registerViews(content, view.getClickableViews());
        }
        onAdRendered();
    }

    void unbind() {
        if (boundView != null) {
            unregisterAd();
            boundView = null;
        }
    }

    private static void setText(View view, String text) {
        if (view instanceof android.widget.TextView) {
            ((android.widget.TextView) view).setText(text);
        }
    }

    protected void bindView(NativeAdView nativeAdView) {
    }

    public void onAdRendered() {
    }

    /** The view that goes into the NativeAdView: the app's layout, or a network view wrapping it. */
    public View createAdView(NativeAdView container, Context context, View contentView) {
        return contentView;
    }

    /** True when the network's own wrapper view is not wanted for this container. */
    protected boolean useDefaultView(NativeAdView container) {
        return container.getContentView() == null;
    }

    protected boolean needsFallbackView(NativeAdView container) {
        return useDefaultView(container);
    }

    // icon: renderIcon -> createIconView -> the icon URL
    protected void renderIcon(Context context, AcbNativeAdIconView iconView) {
        createIconView(context, iconView);
    }

    protected void createIconView(Context context, AcbNativeAdIconView iconView) {
        iconView.setImageUrl(getIconUrl());
    }

    // media: renderPrimary -> createPrimaryView -> bindView -> bindPrimaryView -> addMediaView -> the image URL
    protected void renderPrimary(Context context, AcbNativeAdPrimaryView primaryView) {
        createPrimaryView(context, primaryView);
    }

    protected void createPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        bindView(context, primaryView);
    }

    protected void bindView(Context context, AcbNativeAdPrimaryView primaryView) {
        bindPrimaryView(context, primaryView);
    }

    protected void bindPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        addMediaView(context, primaryView);
    }

    protected void addMediaView(Context context, AcbNativeAdPrimaryView primaryView) {
        primaryView.setImageUrl(getImageUrl());
    }

    /** Puts the network's ad choices mark into the view's slot for it; none by default. */
    protected void addAdChoices(NativeAdView nativeAdView) {
    }

    // clicks: registerViews -> registerClickListeners -> onRegister -> setClickableViews
    //         -> registerClickableViews -> registerClickViews -> plain click listeners
    protected void registerViews(View container, List<View> clickableViews) {
        registerClickListeners(container, clickableViews);
    }

    protected void registerClickListeners(View container, List<View> clickableViews) {
        onRegister(container, clickableViews);
    }

    protected void onRegister(View container, List<View> clickableViews) {
        setClickableViews(container, clickableViews);
    }

    protected void setClickableViews(View container, List<View> clickableViews) {
        registerClickableViews(container, clickableViews);
    }

    protected void registerClickableViews(View container, List<View> clickableViews) {
        registerClickViews(container, clickableViews);
    }

    /** Without a network to count the click, the ad counts it and opens its landing page. */
    protected void registerClickViews(View container, List<View> clickableViews) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAdClicked();
                NativeAd4.this.onClick();
                String url = getDefaultUrl();
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        v.getContext().startActivity(intent);
                    } catch (RuntimeException e) {
                        AdLog.w("NativeAd", "no app opens " + url);
                    }
                }
            }
        };
        for (View view : clickableViews) {
            view.setOnClickListener(listener);
        }
    }

    /** Hook called after a click on an ad that counts its own clicks. */
    public void onClick() {
    }

    // missing views: hasMissingViews -> checkNativeAdView -> isCompatible -> isViewIncomplete
    //                -> isIconViewMissing -> isChildViewMissing -> hasMissingAssets -> none
    protected boolean hasMissingViews(NativeAdView adView) {
        return checkNativeAdView(adView);
    }

    protected boolean checkNativeAdView(NativeAdView adView) {
        return isCompatible(adView);
    }

    protected boolean isCompatible(NativeAdView adView) {
        return isViewIncomplete(adView);
    }

    public boolean isViewIncomplete(NativeAdView adView) {
        return isIconViewMissing(adView);
    }

    public boolean isIconViewMissing(NativeAdView adView) {
        return isChildViewMissing(adView);
    }

    public boolean isChildViewMissing(NativeAdView adView) {
        return hasMissingAssets(adView);
    }

    public boolean hasMissingAssets(NativeAdView adView) {
        return false;
    }

    // unbinding: unregisterAd -> unbindView
    public void unregisterAd() {
        unbindView();
    }

    public void unbindView() {
    }

    /** Screens that hold a native ad free it themselves when they replace or leave it. */
    @Override
    public void release() {
        super.release();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected void onRelease() {
        unbind();
        super.onRelease();
    }
}
