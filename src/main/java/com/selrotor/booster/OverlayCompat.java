/*
 * Adapts a view's platform ViewOverlay to DrawableOverlay. It forwards add and remove, so
 * drawables are drawn over the view without being added to its layout.
 */
package com.selrotor.booster;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

class OverlayCompat implements DrawableOverlay {

    private final ViewOverlay overlay;

    OverlayCompat(View view) {
        // The overlay is fetched once, at construction.
        overlay = view.getOverlay();
    }

    @Override
    public void add(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void remove(Drawable drawable) {
        overlay.remove(drawable);
    }
}
