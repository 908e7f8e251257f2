package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import com.selrotor.booster.SizedCache;

/**
 * Drawable cache keyed by any object, sized through SizedCache.
 */
public final class zak extends SizedCache<Object,Drawable> {

    public zak(){
        // Capacity is fixed at 10 entries.
        super(10);
    }

}
