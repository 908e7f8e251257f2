// Stand-in for the Google Mobile Ads SDK's NativeAd (formats): the base of the native ad formats.
package com.google.android.gms.ads.formats;

import android.net.Uri;

/**
 * Base of native ads, with the image type their assets use.
 */
public abstract class NativeAd {

    /** One image asset of a native ad. */
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
