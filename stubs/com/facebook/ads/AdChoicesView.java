// Stand-in for the Facebook Audience Network SDK's AdChoicesView: the AdChoices badge of a native ad;
// the blank ad has no badge to show.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Empty container in the place of the AdChoices badge.
 */
public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
    }
}
