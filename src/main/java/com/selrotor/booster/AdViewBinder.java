package com.selrotor.booster;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

/**
 * Puts a native ad into a tab's top container: inflates the ad card, binds the ad to it and
 * replaces the container's content. The listener hears when the card is shown and when the ad is
 * spent (clicked) or cannot be drawn, so the tab can load the next one.
 */
public final class AdViewBinder {

    /** Hears a bound ad's life. Tabs name the callbacks differently; the names pair up. */
    public interface AdBindListener {
        /** The card is in the container. */
        default void onAdShown() {
            onAdViewed();
        }

        default void onAdViewed() {
        }

        /** The ad could not be drawn or was clicked: a fresh ad should replace it. */
        default void onAdFailed() {
            onAdRefresh();
        }

        default void onAdRefresh() {
        }
    }

    private AdViewBinder() {
    }

    public static void bind(NativeAd4 ad, ViewGroup container, final AdBindListener listener) {
        if (container == null) {
            return;
        }
        if (ad == null || ad.isInvalid()) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        View content = LayoutInflater.from(container.getContext()).inflate(R.layout.e7, container, false);
        NativeAdView adView = new NativeAdView(container.getContext());
        adView.setContentView(content);
        adView.setAdTitleView((TextView) content.findViewById(R.id.ck));
        adView.setAdBodyView((TextView) content.findViewById(R.id.bo));
        adView.setAdActionView(content.findViewById(R.id.bj));
        adView.setAdChoiceView((ViewGroup) content.findViewById(R.id.bt));
        AcbNativeAdPrimaryView primaryView = (AcbNativeAdPrimaryView) content.findViewById(R.id.ca);
        // RGB_565 halves the bitmap memory of a card that stays on a tab.
        primaryView.setBitmapConfig(Bitmap.Config.RGB_565);
        primaryView.setImageViewScaleType(ImageView.ScaleType.FIT_XY);
        adView.setAdPrimaryView(primaryView);

        // A clicked ad has been used; the tab replaces it with the next one.
        ad.setAdClickListener(new NativeAd4.AdClickListener() {
            @Override
            public void onAdClicked(AdClickEvent clicked) {
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        });
        container.removeAllViews();
        container.addView(adView);
        adView.bindAd(ad);
        if (listener != null) {
            listener.onAdShown();
        }
    }
}
