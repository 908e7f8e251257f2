// Stand-in for the Google Mobile Ads SDK's AdView: an AdMob banner (see BaseAdView for what it
// reports).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Blank AdMob banner.
 */
public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
