/*
 * Caches one Typeface per asset file name in a static map, so each font asset is loaded from
 * assets only once and later lookups return the same instance; entries are never removed.
 */
package com.selrotor.booster;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
    private static Map<String, Typeface> typefaceCache = new HashMap();

    public static Typeface getTypeface(String assetFileName) {
        Typeface tp = (Typeface) typefaceCache.get(assetFileName);
        if (tp != null) {
            return tp;
        }
        // Loaded only on a cache miss and stored under the same name, so the next call returns
        // this instance.
        Typeface tp2 = Typeface.createFromAsset(AppContextHolder.getContext().getAssets(), assetFileName);
        typefaceCache.put(assetFileName, tp2);
        return tp2;
    }
}
