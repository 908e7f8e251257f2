// Stand-in for the MoPub SDK's Drawables: the SDK's built-in images. The stand-in ships no MoPub
// artwork, so each one is a transparent drawable.
package com.mopub.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Built-in images the code draws.
 */
public enum Drawables {
    NATIVE_PRIVACY_INFORMATION_ICON;

    public Drawable createDrawable(Context context) {
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
