package com.bridazo.test.module.smartlocker.wallpaper.crop;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * How a CropOverlayView looks and how small its crop window may get. The wallpaper crop uses the
 * defaults.
 */
public class CropImageOptions {

    /**
     * Grid lines inside the crop window; the wallpaper crop shows none.
     */
    public enum Guidelines {
        OFF
    }

    /**
     * The crop window's shape; wallpapers are rectangles.
     */
    public enum CropShape {
        RECTANGLE
    }

    public float borderLineThickness = dp(3);
    public int borderLineColor = 0xAAFFFFFF;
    /** The dim over the part of the image left out. */
    public int backgroundColor = 0x99000000;
    /** How close to a corner a touch must be to resize the window. */
    public float touchRadius = dp(24);
    /** The smallest window, in view pixels. */
    public float minCropWindowSize = dp(42);
    /** The smallest crop, in image pixels. */
    public int minCropResultWidth = 40;
    public int minCropResultHeight = 40;

    private static float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics());
    }
}
