// Stand-in for the Facebook Audience Network SDK's CacheFlag: which assets an interstitial load caches.
package com.facebook.ads;

import java.util.EnumSet;

/**
 * Asset kinds to cache; the stand-in's blank ads have none, so the flags change nothing.
 */
public enum CacheFlag {
    NONE, ICON, IMAGE, VIDEO;

    public static final EnumSet<CacheFlag> ALL = EnumSet.allOf(CacheFlag.class);
}
