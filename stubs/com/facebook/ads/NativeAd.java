// Stand-in for the Facebook Audience Network SDK's NativeAd: a plain native ad shown with a MediaView
// and an AdIconView (see NativeAdBase for what it reports).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Plain native ad with media and icon views.
 */
public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView) {
        register(view, null);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
            List<View> clickableViews) {
        register(view, clickableViews);
    }
}
