/*
 * Adapts one AdMob native ad, either a content ad or an app-install ad, to the NativeAd4 base
 * class. The constructor picks the type from whichever ad is non-null, and the asset getters
 * branch on that type to read headline, body, call to action, image or icon, turning missing
 * values into empty strings. setClickableViews and addMediaView record views that createAdView
 * later binds into a NativeAppInstallAdView or NativeContentAdView wrapped around the app's own
 * layout. release destroys the ad and drops every view reference, so the ad should not be used
 * after it.
 */
package com.selrotor.booster;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public class AdmobNativeAd2 extends NativeAd4{
    /**
     * Set only by the constructor; stays null when both ads passed in are null, and then every
     * type check below fails and the asset getters return empty strings.
     */
    private NativeAd4.AdType adType;
    private NativeContentAd contentAd;
    private NativeContentAdView contentAdView;
    private NativeAppInstallAd appInstallAd;
    private NativeAppInstallAdView appInstallAdView;
    /**
     * Views allowed to take clicks; null means no restriction, so createAdView registers every
     * asset view that exists.
     */
    private Set<View> clickableViews;
    /**
     * Built by addMediaView and handed to the AdMob ad view in createAdView when the container has
     * a primary view.
     */
    private MediaView mediaView;
    private String logTag;

    /**
     * Reads the headline from the ad that matches adType; a null headline or an absent ad gives an
     * empty string rather than null.
     */
    private String getHeadline() {
        CharSequence headline = null;
        if (this.adType == NativeAd4.AdType.APP && this.appInstallAd != null) {
            headline = this.appInstallAd.getHeadline();
        } else if (this.adType == NativeAd4.AdType.CONTENT && this.contentAd != null) {
            headline = this.contentAd.getHeadline();
        }
        return headline == null ? "" : String.valueOf(headline);
    }

    @Override
    public boolean hasMediaView() {
        return true;
    }

    @Override
    public String getAdChoiceUrl() {
        return "";
    }

    @Override
    public String getBody() {
        CharSequence body = null;
        if (this.adType == NativeAd4.AdType.APP && this.appInstallAd != null) {
            body = this.appInstallAd.getBody();
        } else if (this.adType == NativeAd4.AdType.CONTENT && this.contentAd != null) {
            body = this.contentAd.getBody();
        }
        return body == null ? "" : String.valueOf(body);
    }

    @Override
    public String getCallToAction() {
        CharSequence callToAction = null;
        if (this.adType == NativeAd4.AdType.APP && this.appInstallAd != null) {
            callToAction = this.appInstallAd.getCallToAction();
        } else if (this.adType == NativeAd4.AdType.CONTENT && this.contentAd != null) {
            callToAction = this.contentAd.getCallToAction();
        }
        return callToAction == null ? "" : String.valueOf(callToAction);
    }

    @Override
    public String getStoreName() {
        return "";
    }

    /**
     * Reads the headline and, if empty, reads it a second time, logging an analytics event that
     * says whether the retry produced text; the second result is returned even when still empty.
     */
    @Override
    public String getTitle() {
        String title = getHeadline();
        if (TextUtils.isEmpty(title)) {
            title = getHeadline();
            if (TextUtils.isEmpty(title)) {
                AdAnalytics.logEvent("AcbAd_getAdmobTitleAgain", "result", "failure");
            } else {
                AdAnalytics.logEvent("AcbAd_getAdmobTitleAgain", "result", "success");
            }
        }
        return title;
    }

    @Override
    public void onClick() {
    }

    /**
     * After the base release, each ad that has video content and a bound ad view gets its media
     * view detached and is bound again before being destroyed. Then every view reference is
     * cleared.
     */
    @Override
    public void release() {
        VideoController videoController;
        super.release();
        if (this.appInstallAd != null) {
            videoController = this.appInstallAd.getVideoController();
            if (videoController.hasVideoContent() && this.appInstallAdView != null) {
                this.appInstallAdView.setMediaView(null);
                this.appInstallAdView.setNativeAd(this.appInstallAd);
            }
            this.appInstallAd.destroy();
            this.appInstallAd = null;
        }
        if (this.contentAd != null) {
            videoController = this.contentAd.getVideoController();
            if (videoController.hasVideoContent() && this.contentAdView != null) {
                this.contentAdView.setMediaView(null);
                this.contentAdView.setNativeAd(this.contentAd);
            }
            this.contentAd.destroy();
            this.contentAd = null;
        }
        this.appInstallAdView = null;
        this.contentAdView = null;
        // Null when setClickableViews was never called.
        if (this.clickableViews != null) {
            this.clickableViews.clear();
        }
        this.clickableViews = null;
        this.mediaView = null;
    }

    /**
     * Removes the excludedFlags bits from the requested flags before the base class sees them; for
     * example flags 0b0111 with excludedFlags 0b0010 pass on 0b0101.
     */
    @Override
    public void configure(int flags, boolean useDefaultImageContainer, NativeAd4.NativeAdOptions options) {
        super.configure(((~this.excludedFlags) & flags), useDefaultImageContainer, options);
    }

    /**
     * Creates a new MediaView on each call, keeps it in mediaView for createAdView, and installs
     * it as the primary view's network view.
     */
    @Override
    protected void addMediaView(Context context, AcbNativeAdPrimaryView adPrimaryView) {
        this.mediaView = new MediaView(context);
        ViewParent currentParent = this.mediaView.getParent();
        if (currentParent != null && (currentParent instanceof ViewGroup)) {
            ((ViewGroup) currentParent).removeView(this.mediaView);
        }
        adPrimaryView.setNetworkView(this.mediaView);
    }

    /**
     * Copied into a set for fast membership checks in createAdView; duplicate entries collapse.
     */
    @Override
    protected void setClickableViews(View containerView, List<View> clickableViews) {
        this.clickableViews = new HashSet<>(clickableViews);
    }

    /**
     * True when the layout lacks a view for an asset the ad actually has. Both types need a corner
     * view and an ad-choice view; a content ad also needs a title view if it has a headline and a
     * body view if it has a body, and an app-install ad needs title, icon and call-to-action views
     * for the assets it has. With no ad loaded the result is false.
     */
    @Override
    public boolean hasMissingAssets(NativeAdView adView) {
        boolean hasMissing = false;
        AcbNativeAdIconView adIconView = adView.getAdIconView();
        View adTitleView = adView.getAdTitleView();
        View adBodyView = adView.getAdBodyView();
        View adCallToActionView = adView.getAdActionView();
        View adCornerView = adView.getAdCornerView();
        ViewGroup adChoiceView = adView.getAdChoiceView();
        if (this.adType == NativeAd4.AdType.CONTENT && this.contentAd != null) {
            if (adCornerView == null || adChoiceView == null || (adTitleView == null && this.contentAd.getHeadline() != null) || (adBodyView == null && this.contentAd.getBody() != null)) {
                hasMissing = true;
            }
        } else if (this.adType == NativeAd4.AdType.APP && this.appInstallAd != null && (adCornerView == null || adChoiceView == null || (adTitleView == null && this.appInstallAd.getHeadline() != null) || (adIconView == null && this.appInstallAd.getIcon() != null) || (adCallToActionView == null && this.appInstallAd.getCallToAction() != null))) {
            hasMissing = true;
        }
        return hasMissing;
    }

    /**
     * Returns the URI of the first entry that is non-null and has a URI, skipping others; an
     * absent or empty list, or one with no usable entry, gives an empty string.
     */
    @Override
    public String getImageUrl() {
        List<NativeAd.Image> mImages = null;
        if (this.adType == NativeAd4.AdType.APP && this.appInstallAd != null) {
            mImages = this.appInstallAd.getImages();
        } else if (this.adType == NativeAd4.AdType.CONTENT && this.contentAd != null) {
            mImages = this.contentAd.getImages();
        }
        if (mImages == null || mImages.isEmpty()) {
            return "";
        }
        for (NativeAd.Image image : mImages) {
            if (image != null) {
                Uri uri = image.getUri();
                if (uri != null) {
                    return uri.toString();
                }
            }
        }
        return "";
    }

    /**
     * An app-install ad supplies its icon and a content ad its logo. Reading the URI catches
     * Error, not Exception: such an error goes to the crash reporter, whose own failure is
     * swallowed, and an empty string is returned.
     */
    @Override
    public String getIconUrl() {
        String str = "";
        NativeAd.Image mIcon = null;
        if (this.adType == NativeAd4.AdType.APP && this.appInstallAd != null) {
            mIcon = this.appInstallAd.getIcon();
        } else if (this.adType == NativeAd4.AdType.CONTENT && this.contentAd != null) {
            mIcon = this.contentAd.getLogo();
        }
        if (mIcon == null) {
            return "";
        }
        try {
            Uri uri = mIcon.getUri();
            if (uri != null) {
                return uri.toString();
            }
            return str;
        } catch (Error e) {
            str = "";
            try {
                CrashReporter.getInstance().report(e);
            } catch (Throwable th) {
            }
            return str;
        }
    }

    /**
     * Logs whether the ad has video, then defers to the base implementation when useDefaultView
     * says so or when no ad matches adType. Otherwise it builds the AdMob view for the type,
     * registers each asset view that exists and passes the clickableViews filter, attaches
     * mediaView if the container has a primary view, binds the ad, and nests originAdView inside
     * it.
     */
    @Override
    public View createAdView(NativeAdView container, Context context, View originAdView) {
        NativeAppInstallAdView appInstallAdView;
        NativeContentAdView contentAdView;
        ViewGroup.LayoutParams params;
        if (this.appInstallAd != null) {
            AdLog.d(getClass().getName(), "AppInstallAd " + (this.appInstallAd.getVideoController().hasVideoContent() ? "has Video Content" : "does not have Video Content"));
        } else if (this.contentAd != null) {
            AdLog.d(getClass().getName(), "ContentAd does not have Video Content");
        }
        if (useDefaultView(container)) {
            return super.createAdView(container, context, originAdView);
        }
        if (this.adType == NativeAd4.AdType.APP && this.appInstallAd != null) {
            appInstallAdView = new NativeAppInstallAdView(context);
            if (container.getAdTitleView() != null && (this.clickableViews == null || this.clickableViews.contains(container.getAdTitleView()))) {
                appInstallAdView.setHeadlineView(container.getAdTitleView());
            }
            if (container.getAdBodyView() != null && (this.clickableViews == null || this.clickableViews.contains(container.getAdBodyView()))) {
                appInstallAdView.setBodyView(container.getAdBodyView());
            }
            if (container.getAdActionView() != null && (this.clickableViews == null || this.clickableViews.contains(container.getAdActionView()))) {
                appInstallAdView.setCallToActionView(container.getAdActionView());
            }
            if (container.getAdIconView() != null && (this.clickableViews == null || this.clickableViews.contains(container.getAdIconView()))
                    && container.getAdIconView().getImageView() != null) {
                appInstallAdView.setIconView(container.getAdIconView().getImageView());
            }
            if (container.getAdPrimaryView() != null) {
                appInstallAdView.setMediaView(this.mediaView);
            }
            appInstallAdView.setNativeAd(this.appInstallAd);
            params = originAdView.getLayoutParams();
            // Missing layout params become -2, which is ViewGroup.LayoutParams.WRAP_CONTENT, for
            // width and height; visibility 0 is View.VISIBLE.
            appInstallAdView.addView(originAdView, params == null ? -2 : params.width, params == null ? -2 : params.height);
            appInstallAdView.setVisibility(0);
            // Kept so release can detach the media view before destroying the ad.
            this.appInstallAdView = appInstallAdView;
            return appInstallAdView;
        } else if (this.adType != NativeAd4.AdType.CONTENT || this.contentAd == null) {
            return super.createAdView(container, context, originAdView);
        } else {
            contentAdView = new NativeContentAdView(context);
            if (container.getAdTitleView() != null && (this.clickableViews == null || this.clickableViews.contains(container.getAdTitleView()))) {
                contentAdView.setHeadlineView(container.getAdTitleView());
            }
            if (container.getAdBodyView() != null && (this.clickableViews == null || this.clickableViews.contains(container.getAdBodyView()))) {
                contentAdView.setBodyView(container.getAdBodyView());
            }
            if (container.getAdActionView() != null && (this.clickableViews == null || this.clickableViews.contains(container.getAdActionView()))) {
                contentAdView.setCallToActionView(container.getAdActionView());
            }
            if (container.getAdIconView() != null && (this.clickableViews == null || this.clickableViews.contains(container.getAdIconView()))
                    && container.getAdIconView().getImageView() != null) {
                // Content ads carry a logo in place of an icon, so the icon slot shows the logo,
                // matching getIconUrl.
                contentAdView.setLogoView(container.getAdIconView().getImageView());
            }
            if (container.getAdPrimaryView() != null) {
                contentAdView.setMediaView(this.mediaView);
            }
            contentAdView.setNativeAd(this.contentAd);
            params = originAdView.getLayoutParams();
            contentAdView.addView(originAdView, params == null ? -2 : params.width, params == null ? -2 : params.height);
            contentAdView.setVisibility(0);
            this.contentAdView = contentAdView;
        }
        return contentAdView;
    }

    public void reportImpression() {
        trackImpression();
    }

    public void reportStart() {
        trackStart();
    }

    /**
     * A non-null content ad wins and the app-install argument is then ignored; if both are null
     * only a warning is logged and adType stays null.
     */
    public AdmobNativeAd2(AdConfig3 adConfig, NativeContentAd ad, NativeAppInstallAd appInstallAd) {
        super(adConfig);
        this.logTag = "AcbLog.AcbAdmobNativeAd";
        if (ad != null) {
            this.adType = NativeAd4.AdType.CONTENT;
            this.contentAd = ad;
            return;
        }
        if (appInstallAd != null) {
            this.adType = NativeAd4.AdType.APP;
            this.appInstallAd = appInstallAd;
        } else {
            AdLog.w(this.logTag, "set null ad");
        }

    }
}
