package com.selrotor.booster;

import android.graphics.drawable.Drawable;

/**
 * A layer drawn over a view's content that drawables can be added to and removed from.
 */
interface DrawableOverlay {
    void add(Drawable drawable);

    void remove(Drawable drawable);
}
