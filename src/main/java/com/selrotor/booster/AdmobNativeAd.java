/*
 * Wraps one AdMob native ad, either a content ad or an app-install ad, and exposes its text,
 * images and rendered view through the NativeAd4 contract. The constructor fixes adType, and each
 * getter reads only the ad that matches it, returning an empty string when nothing is there. For
 * rendering, registerClickableViews stores which views may be bound, bindPrimaryView supplies the
 * shared MediaView, and createAdView then wraps the caller's content view in the SDK's own ad
 * view. doRelease destroys the SDK ad and drops every view reference, after which createAdView
 * only yields the base view.
 */
package com.selrotor.booster;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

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

public class AdmobNativeAd extends NativeAd4 {

    /**
     * At most one of these two ads is set after construction, and doRelease nulls both; adType
     * records which one was chosen.
     */
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;
    /**
     * Null until registerClickableViews runs; while null, createAdView binds every child view the
     * adapter supplies instead of filtering them.
     */
    private Set<View> clickableViews;
    private String logTag = "AcbLog.AcbAdmobNativeAd";

    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;
    /**
     * Stays null when the constructor gets two null ads, in which case every getter returns an
     * empty string and createAdView returns the base view.
     */
    private AdType adType;
    /**
     * Created lazily by bindPrimaryView and reused across binds; createAdView only reads it, so it
     * is null there if bindPrimaryView has not yet run.
     */
    private MediaView mediaView;

    public AdmobNativeAd(AdConfig3 placement, NativeContentAd nativeContentAd, NativeAppInstallAd nativeAppInstallAd) {
        super(placement);
        // A content ad wins when both are passed; the app-install ad is then neither stored nor
        // released by this object.
        if (nativeContentAd != null) {
            adType = AdType.CONTENT;
            contentAd = nativeContentAd;
        } else if (nativeAppInstallAd != null) {
            adType = AdType.APP;
            appInstallAd = nativeAppInstallAd;
        } else {
            AdLog.e(logTag, "set null ad");
        }
    }

    @Override
    public String getTitle() {
        // The headline is read a second time when the first read is empty, and the result of that
        // retry is logged as "success" or "failure".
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

    /**
     * Returns the headline of the ad matching adType as a string, or "" when there is no such ad
     * or its headline is null.
     */
    private String getHeadline() {
        Object headline = null;
        if (adType == AdType.APP && appInstallAd != null) {
            headline = appInstallAd.getHeadline();
        } else if (adType == AdType.CONTENT && contentAd != null) {
            headline = contentAd.getHeadline();
        }
        return headline == null ? "" : headline.toString();
    }

    @Override
    public String getBody() {
        // The fields are copied to locals so the null check and the call below use the same
        // reference even if the fields are reassigned in between.
        NativeAppInstallAd localInstall = appInstallAd;
        NativeContentAd localContent = contentAd;

        Object body = null;
        if (adType == AdType.APP && localInstall != null) {
            body = localInstall.getBody();
        } else if (adType == AdType.CONTENT && localContent != null) {
            body = localContent.getBody();
        }

        return body == null ? "" : body.toString();
    }

    @Override
    public String getActionText() {
        Object call = null;
        if (adType == AdType.APP && appInstallAd != null) {
            call = appInstallAd.getCallToAction();
        } else if (adType == AdType.CONTENT && contentAd != null) {
            call = contentAd.getCallToAction();
        }
        return call == null ? "" : call.toString();
    }

    @Override
    public String getIconUrl() {
        String result = "";
        // An app-install ad supplies its icon and a content ad its logo; both end up as the icon
        // URL.
        NativeAd.Image image = null;
        if (adType == AdType.APP && appInstallAd != null) {
            image = appInstallAd.getIcon();
        } else if (adType == AdType.CONTENT && contentAd != null) {
            image = contentAd.getLogo();
        }
        if (image == null) {
            return "";
        }
        try {
            Uri uri = image.getUri();
            if (uri != null) {
                result = uri.toString();
            }
            return result;
        } catch (Error error) {
            try {
                CrashReporter.getInstance().logException(error);
            } catch (Throwable e) {}
            return "";
        }
    }

    @Override
    public String getImageUrl() {
        List<NativeAd.Image> images = null;
        if (adType == AdType.APP && appInstallAd != null) {
            images = appInstallAd.getImages();
        } else if (adType == AdType.CONTENT && contentAd != null) {
            images = contentAd.getImages();
        }
        if (images == null || images.isEmpty()) {
            return "";
        }
        // Returns the first image whose URI is non-null, skipping null entries; for images [null,
        // image with null URI, image with a URI] the third one's URI is returned, and "" if none
        // has one.
        for (NativeAd.Image image : images) {
            if (image == null) {
                continue;
            }
            Uri uri = image.getUri();
            if (uri != null) {
                return uri.toString();
            }
        }
        return "";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }


    @Override
    protected void doRelease() {
        super.doRelease();
        if (appInstallAd != null) {
            // For video ads the SDK view is rebound without a media view before destroy, so that
            // view no longer refers to the shared MediaView.
            if (appInstallAd.getVideoController().hasVideoContent() && appInstallAdView != null) {
                appInstallAdView.setMediaView(null);
                appInstallAdView.setNativeAd(appInstallAd);
            }
            appInstallAd.destroy();
            appInstallAd = null;
        }
        if (contentAd != null) {
            if (contentAd.getVideoController().hasVideoContent() && contentAdView != null) {
                contentAdView.setMediaView(null);
                contentAdView.setNativeAd(contentAd);
            }
            contentAd.destroy();
            contentAd = null;
        }
        // With both ads now null, a later createAdView builds no SDK view and returns the base
        // view.
        appInstallAdView = null;
        contentAdView = null;
        if (clickableViews != null) {
            clickableViews.clear();
        }
        clickableViews = null;
        mediaView = null;
    }

    @Override
    public View createAdView(NativeAdView adapter, Context context, View contentView) {
        if (appInstallAd != null) {
            // These checks only log whether video content is present and do not affect which view
            // is built.
            if (appInstallAd.getVideoController().hasVideoContent()) {
                AdLog.d(getClass().getName(), "AppInstallAd has Video Content");
            } else {
                AdLog.d(getClass().getName(), "AppInstallAd does not have Video Content");
            }
        } else if (contentAd != null) {
            AdLog.d(getClass().getName(), "ContentAd does not have Video Content");
        }
        // needsFallbackView is consulted before any SDK view is built; when true the base
        // implementation renders the ad.
        if (needsFallbackView(adapter)) {
            return super.createAdView(adapter, context, contentView);
        }
        try {
            if (adType == AdType.APP && appInstallAd != null) {
                NativeAppInstallAdView installView = new NativeAppInstallAdView(context);

                // A child view is bound only if the adapter supplies it and either no clickable
                // set was registered or the set contains it; with a registered set holding just
                // the action view, only the call-to-action is bound.
                if (adapter.getAdTitleView() != null && (clickableViews == null || clickableViews.contains(adapter.getAdTitleView()))) {
                    installView.setHeadlineView(adapter.getAdTitleView());
                }
                if (adapter.getAdBodyView() != null && (clickableViews == null || clickableViews.contains(adapter.getAdBodyView()))) {
                    installView.setBodyView(adapter.getAdBodyView());
                }

                if (adapter.getAdActionView() != null && (clickableViews == null || clickableViews.contains(adapter.getAdActionView()))) {
                    installView.setCallToActionView(adapter.getAdActionView());
                }
                // The icon slot also needs the icon view's inner ImageView, since that ImageView,
                // not the wrapper, is what gets bound.
                if (adapter.getAdIconView() != null
                        && (clickableViews == null || clickableViews.contains(adapter.getAdIconView()))
                        && adapter.getAdIconView().getImageView() != null) {
                    installView.setIconView(adapter.getAdIconView().getImageView());
                }
                if (adapter.getAdPrimaryView() != null) {
                    // mediaView is created in bindPrimaryView
                    installView.setMediaView(mediaView);
                }
                // setNativeAd comes after every child view has been assigned to the SDK view.
                installView.setNativeAd(appInstallAd);

                // The content view keeps its own width and height inside the SDK view, or uses
                // WRAP_CONTENT for both when it has no layout params.
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                installView.addView(contentView, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width,
                        params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
                installView.setVisibility(View.VISIBLE);
                // Kept so doRelease can detach the media view from it.
                appInstallAdView = installView;
                return appInstallAdView;
            } else if (adType == AdType.CONTENT && contentAd != null) {
                // This local shadows the field, which is only set just before returning.
                NativeContentAdView contentAdView = new NativeContentAdView(context);

                if (adapter.getAdTitleView() != null && (clickableViews == null || clickableViews.contains(adapter.getAdTitleView()))) {
                    contentAdView.setHeadlineView(adapter.getAdTitleView());
                }
                if (adapter.getAdBodyView() != null && (clickableViews == null || clickableViews.contains(adapter.getAdBodyView()))) {
                    contentAdView.setBodyView(adapter.getAdBodyView());
                }

                if (adapter.getAdActionView() != null && (clickableViews == null || clickableViews.contains(adapter.getAdActionView()))) {
                    contentAdView.setCallToActionView(adapter.getAdActionView());
                }
                if (adapter.getAdIconView() != null
                        && (clickableViews == null || clickableViews.contains(adapter.getAdIconView()))
                        && adapter.getAdIconView().getImageView() != null) {
                    // A content ad's image for the icon slot is its logo, matching getIconUrl.
                    contentAdView.setLogoView(adapter.getAdIconView().getImageView());
                }
                if (adapter.getAdPrimaryView() != null) {
                    // mediaView is created in bindPrimaryView
                    contentAdView.setMediaView(mediaView);
                }
                contentAdView.setNativeAd(contentAd);

                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                contentAdView.addView(contentView, params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width,
                        params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
                contentAdView.setVisibility(View.VISIBLE);
                this.contentAdView = contentAdView;
                return contentAdView;
            }
        } catch (Throwable throwable) {
            try {
                // Any failure while building the SDK view is reported, and execution falls through
                // to the base view below.
                CrashReporter.getInstance().logException(throwable);
            } catch (Throwable e) {/* Ignore */}
        }
        // fall back to the default view
        return super.createAdView(adapter, context, contentView);
    }

    @Override
    public void configure(int options, boolean enabled, NativeAdOptions nativeAdOption) {
        // Bits set in excludedOptions are cleared before passing on; for options 0b0111 and
        // excludedOptions 0b0010 the base receives 0b0101.
        int newOptions = (~excludedOptions) & options;
        super.configure(newOptions, enabled, nativeAdOption);
    }

    @Override
    protected void bindPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        // One MediaView is reused across binds. A View can have only one parent, so it is removed
        // from its previous parent before primaryView.setNetworkView receives it.
        if (mediaView == null) {
            mediaView = new MediaView(context);
        }
        ViewParent parent = mediaView.getParent();
        if (parent != null) {
            // A parent that is not a ViewGroup is left as is.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mediaView);
            }
        }
        primaryView.setNetworkView(mediaView);
    }

    @Override
    protected void registerClickableViews(View targetView, List<View> clickableViews) {
        // Copied into a set for quick lookups in createAdView; each call replaces the previous
        // set.
        this.clickableViews = new HashSet<>(clickableViews);
    }


    @Override
    public boolean isChildViewMissing(NativeAdView adapter) {
        // The corner view and the AdChoices container are always required; other slots count as
        // missing only when the ad has that asset. Content ads check title and body, app-install
        // ads check title, icon and action, so a missing body view on an app-install ad is not
        // counted. With no ad, false is returned.
        boolean isChildViewMissing = false;

        View titleView = adapter.getAdTitleView();

        View bodyView = adapter.getAdBodyView();

        View actionView = adapter.getAdActionView();

        AcbNativeAdIconView adIconView = adapter.getAdIconView();

        View adCornerView = adapter.getAdCornerView();

        ViewGroup adChoiceView = adapter.getAdChoiceView();

        if (adType == AdType.CONTENT && contentAd != null) {
            if (adCornerView == null
                    || adChoiceView == null
                    || ((titleView == null && contentAd.getHeadline() != null))
                    || ((bodyView == null && contentAd.getBody() != null))) {
                isChildViewMissing = true;
            }
        } else if (adType == AdType.APP && appInstallAd != null) {
            if (adCornerView == null
                    || adChoiceView == null
                    || ((titleView == null && appInstallAd.getHeadline() != null))
                    || ((adIconView == null && appInstallAd.getIcon() != null))
                    || ((actionView == null && appInstallAd.getCallToAction() != null))
                    ) {
                isChildViewMissing = true;
            }
        }

        return isChildViewMissing;
    }

    public void onClicked() {
        notifyAdClicked();
    }

    public void onShown() {
        notifyAdShown();
    }

    @Override
    public void preload() {

    }

    @Override
    public String getSubtitle() {
        // Subtitle and detail text are always empty for this network.
        return "";
    }

    @Override
    public String getDetailText() {
        return "";
    }
}
