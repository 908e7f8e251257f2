// Part of the stand-in for FlexibleAdapter's common package (eu.davidea.flexibleadapter.common):
// the library is served only built on androidx, which does not fit the support library used here.
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

/**
 * Scrolls so the target item ends at the top (or start) of the list, at a gentle fixed speed.
 */
class TopSnappedSmoothScroller extends LinearSmoothScroller {
    /** Time to scroll one inch; the support library's default is 25, which feels abrupt. */
    private static final float MILLISECONDS_PER_INCH = 100f;

    TopSnappedSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }
}
