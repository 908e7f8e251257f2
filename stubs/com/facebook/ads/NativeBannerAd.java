// Stand-in for the Facebook Audience Network SDK's NativeBannerAd: a plain native ad shown with an
// AdIconView only (see NativeAdBase for what it reports).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Plain native banner ad with an icon view.
 */
public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, AdIconView adIconView) {
        register(view, null);
    }

    public void registerViewForInteraction(View view, AdIconView adIconView, List<View> clickableViews) {
        register(view, clickableViews);
    }
}
