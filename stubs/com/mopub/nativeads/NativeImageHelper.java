// Stand-in for the MoPub SDK's NativeImageHelper: loads an ad image into an ImageView. Ad images are
// not downloaded, so the view is left empty.
package com.mopub.nativeads;

import android.widget.ImageView;

/**
 * Image loading for native ads.
 */
public class NativeImageHelper {
    private NativeImageHelper() {
    }

    public static void loadImageView(String url, ImageView imageView) {
        imageView.setImageDrawable(null);
    }
}
