package com.selrotor.booster;

import android.content.Context;
import android.content.res.Resources;

/**
 * Pixel sizes for layouts built in code.
 */
public class DimensionUtils {

    private DimensionUtils() {
    }

    /**
     * Converts dp to whole pixels with the display density, rounding to the nearest pixel, e.g.
     * 16.6 dp at density 3 gives 50 px.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
