// Stand-in for the Google Mobile Ads SDK's PublisherAdView: an Ad Manager (DFP) banner (see
// BaseAdView for what it reports).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/**
 * Blank Ad Manager banner.
 */
public final class PublisherAdView extends BaseAdView {
    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    /** Loads the blank banner: the listener hears that it loaded, on the main looper. */
    public void loadAd(PublisherAdRequest request) {
        deliverLoaded();
    }
}
