package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import android.support.v4.util.LruCache;

/**
 * Drawable cache keyed by any object, sized through LruCache.
 */
public final class zak extends LruCache<Object,Drawable> {

    public zak(){
        // Capacity is fixed at 10 entries.
        super(10);
    }

}
