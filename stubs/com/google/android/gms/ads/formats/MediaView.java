// Stand-in for the Google Mobile Ads SDK's MediaView (formats): where a native ad's main image or
// video shows; the blank ads leave it empty.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain empty container in the place of the native ad's media.
 */
public final class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
