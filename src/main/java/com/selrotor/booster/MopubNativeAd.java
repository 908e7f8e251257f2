/*
 * Adapts a MoPub NativeAd to the NativeAd4 interface. The constructor keeps the StaticNativeAd
 * behind it when there is one, and every content getter reads from that object, returning null
 * otherwise. bindView prepares the bound content view with the static ad and adds a privacy icon
 * to the ad-choice container; unbindView undoes that preparation for the stored view. Impressions
 * and clicks reach the base class through the NativeAd event listener set in the constructor.
 */
package com.selrotor.booster;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;

import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public class MopubNativeAd extends NativeAd4 {

    private static final String TAG = "AcbMopubNativeAd";

    private Context context;
    private NativeAd nativeAd;
    private StaticNativeAd staticNativeAd;
    /**
     * Set by bindView only for a live ad with a static ad; unbindView treats it as the sign that
     * there is something to clear.
     */
    private View contentView;

    public MopubNativeAd(final AdConfig3 adConfig, final Context ctx, final NativeAd nativeAd) {
        super(adConfig);

        context = ctx;
        this.nativeAd = nativeAd;
        if (this.nativeAd != null) {
            BaseNativeAd baseAd = this.nativeAd.getBaseNativeAd();
            // Any other BaseNativeAd subtype leaves staticNativeAd null, so the getters return
            // null and bindView does nothing past the base call.
            staticNativeAd = (baseAd instanceof StaticNativeAd) ? (StaticNativeAd) baseAd : null;
        } else {
            staticNativeAd = null;
        }

        // Called on nativeAd directly, so the constructor requires a non-null nativeAd.
        this.nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                notifyNativeImpression();
            }

            @Override
            public void onClick(View view) {
                ModuleLog.info(TAG, "onAdClick");
                notifyNativeClicked();
            }
        });
    }

    @Override
    public boolean isRenderable() {
        return true;
    }

    @Override
    public String getTitle() {
        return staticNativeAd == null ? null : staticNativeAd.getTitle();
    }

    @Override
    public String getSponsor() {
        return "";
    }

    @Override
    public String getCallToAction() {
        return staticNativeAd == null ? null : staticNativeAd.getCallToAction();
    }

    @Override
    public String getMainImageUrl() {
        return staticNativeAd == null ? null : staticNativeAd.getMainImageUrl();
    }

    @Override
    public String getIconImageUrl() {
        return staticNativeAd == null ? null : staticNativeAd.getIconImageUrl();
    }

    @Override
    public String getBody() {
        return staticNativeAd == null ? null : staticNativeAd.getText();
    }

    @Override
    public String getPrivacyLink() {
        return null;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Destroys the wrapper first and then the static ad it exposes, when present.
        nativeAd.destroy();
        if (staticNativeAd != null) {
            staticNativeAd.destroy();
        }
    }

    @Override
    protected void bindView(NativeAdView nativeAdView) {
        super.bindView(nativeAdView);
        // A destroyed ad, or one without a static ad, skips all view work and leaves contentView
        // null.
        if (!isDestroyed() && staticNativeAd != null) {
            staticNativeAd.prepare(nativeAdView.getContentView());
            contentView = nativeAdView.getContentView();

            // The privacy icon is added only when the layout provides an ad-choice container.
            if (nativeAdView.getAdChoiceView() != null) {
                ImageView privacyIcon = new ImageView(nativeAdView.getContext());
                String privacyIconImageUrl = staticNativeAd.getPrivacyInformationIconImageUrl();
                final String privacyIconClickThroughUrl = staticNativeAd.getPrivacyInformationIconClickThroughUrl();
                // An empty icon URL falls back to MoPub's built-in privacy drawable; otherwise the
                // icon is loaded from the URL.
                if (TextUtils.isEmpty(privacyIconImageUrl)) {
                    privacyIcon.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(nativeAdView.getContext()));
                } else {
                    NativeImageHelper.loadImageView(privacyIconImageUrl, privacyIcon);
                }

                // Without a click-through URL the icon is shown but not clickable.
                if (privacyIconClickThroughUrl != null) {
                    privacyIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new UrlHandler.Builder()
                                    .withSupportedUrlActions(
                                            UrlAction.IGNORE_ABOUT_SCHEME,
                                            UrlAction.OPEN_NATIVE_BROWSER,
                                            UrlAction.OPEN_IN_APP_BROWSER,
                                            UrlAction.HANDLE_SHARE_TWEET,
                                            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                                            UrlAction.FOLLOW_DEEP_LINK)
                                    .build().handleUrl(nativeAdView.getContext(), privacyIconClickThroughUrl);
                        }
                    });
                }

                nativeAdView.getAdChoiceView().setVisibility(ViewGroup.VISIBLE);
                // 15 dp is converted to pixels and truncated to int: at density 2.0 that is 30 px,
                // and at 1.5 it is 22.5, cut to 22.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, nativeAdView.getContext().getResources().getDisplayMetrics());
                nativeAdView.getAdChoiceView().addView(privacyIcon, size, size);
            }
        }
    }

    @Override
    public void unbindView() {
        // A null contentView means nothing was prepared, which also keeps staticNativeAd from
        // being used while null.
        if (contentView != null) {
            staticNativeAd.clear(contentView);
            staticNativeAd.setNativeEventListener(null);
            contentView = null;
        }
    }

    @Override
    public boolean isViewIncomplete(NativeAdView adView) {

        AcbNativeAdIconView iconView = adView.getAdIconView();
        AcbNativeAdPrimaryView primaryView = adView.getAdPrimaryView();
        ViewGroup adChoiceView = adView.getAdChoiceView();
        View adCornerView = adView.getAdCornerView();
        View ttView = adView.getAdTitleView();

        // Incomplete when the ad-choice, corner or title view is missing, or when both the icon
        // and primary views are missing; a view with title, corner and ad-choice plus only an icon
        // counts as complete.
        return (null == adChoiceView
                || null == adCornerView
                || null == ttView
                || (null == iconView && null == primaryView)
        );
    }

    /**
     * Left empty, so the clickable views offered by the caller are not registered here.
     */
    @Override
    protected void registerClickViews(final View container, final List<View> clickableViews) {
    }
}
