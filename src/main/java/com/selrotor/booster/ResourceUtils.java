/*
 * Static helpers that draw drawables and vector resources into bitmaps, scale and tint bitmaps,
 * convert dp and sp to pixels, read resources and measure the screen and the navigation bar. Most
 * helpers reach resources through AppContextHolder.getContext, so that context must be available
 * before they are called. Real screen height and navigation bar height are computed on first use
 * and kept in static fields, where -1 means not yet computed. Nothing here resets those fields, so
 * later display changes are not reflected in them.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ResourceUtils {
    /**
     * Stays -1 if reflection fails, so every later call retries the lookup.
     */
    private static int cachedRealHeight = -1;
    /**
     * Set on the first getNavigationBarHeight call to either 0 or the system dimension.
     */
    private static int cachedNavBarHeight = -1;

    /**
     * Picks ARGB_8888 unless the drawable reports opacity -1, in which case the smaller RGB_565 is
     * used.
     */
    public static Bitmap drawableToBitmap2(Drawable drawable) {
        return drawableToBitmap2(drawable, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    }

    public static Bitmap drawableToBitmap2(Drawable drawable, Bitmap.Config config) {
        // A BitmapDrawable that holds a bitmap returns that same bitmap object, so the caller
        // shares it and the config argument has no effect.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            if (bmpDrawable.getBitmap() != null) {
                return bmpDrawable.getBitmap();
            }
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Non-positive intrinsic sizes fall back to 1 pixel, because createBitmap rejects zero or
        // negative dimensions.
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth > 0 ? intrinsicWidth : 1, intrinsicHeight > 0 ? intrinsicHeight : 1, config);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, and they stay at the bitmap size after this
        // call returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBitmap2(Drawable drawable, int width, int height) {
        return drawableToBitmap2(drawable, width, height, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    }

    /**
     * Always draws into a new bitmap of the requested size, even for a BitmapDrawable, stretching
     * the drawable to fill it; sizes below 1 become 1.
     */
    public static Bitmap drawableToBitmap2(Drawable drawable, int width, int height, Bitmap.Config config) {
        width = width > 0 ? width : 1;
        height = height > 0 ? height : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * On API 26 and later this returns 2038 whatever the argument; earlier versions get
     * originValue back unchanged.
     */
    public static int selectForApi26(int originValue) {
        return Build.VERSION.SDK_INT >= 26 ? 2038 : originValue;
    }

    public static Bitmap vectorResToBitmap2(Context context, int resourceId) {
        Bitmap bitmap = null;
        // A null from VectorDrawableCompat.create passes straight through as a null bitmap.
        VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(context.getResources(), resourceId, null);
        if (vectorDrawable != null) {
            bitmap = drawableToBitmap2(vectorDrawable, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    /**
     * Sized variant: renders at width by height instead of the vector's intrinsic size.
     */
    public static Bitmap vectorResToBitmap(Context context, int resourceId, int width, int height) {
        Bitmap bitmap = null;
        VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(context.getResources(), resourceId, null);
        if (vectorDrawable != null) {
            bitmap = drawableToBitmap2(vectorDrawable, width, height, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    /**
     * Same result as vectorResToBitmap2, because drawableToBitmap with a config has the same logic
     * as drawableToBitmap2.
     */
    public static Bitmap vectorResToBitmap(Context context, int resourceId) {
        Bitmap bitmap = null;
        VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(context.getResources(), resourceId, null);
        if (vectorDrawable != null) {
            bitmap = drawableToBitmap(vectorDrawable, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, Bitmap.Config config) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            if (bmpDrawable.getBitmap() != null) {
                return bmpDrawable.getBitmap();
            }
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth > 0 ? intrinsicWidth : 1, intrinsicHeight > 0 ? intrinsicHeight : 1, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height, Bitmap.Config config) {
        width = width > 0 ? width : 1;
        height = height > 0 ? height : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * These deprecated overloads forward to the 2-suffixed versions, which choose the config from
     * the drawable's opacity.
     */
    @Deprecated
    public static Bitmap drawableToBitmap(Drawable drawable) {
        return drawableToBitmap2(drawable);
    }

    @Deprecated
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        return drawableToBitmap2(drawable, width, height);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // The wrapped drawable can be a different object from the argument, and the tint is set on
        // it, so callers must use the returned drawable.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public static Bitmap scaleBitmap(Bitmap originalBmp, int futureWidth, int futureHeight) {
        int origWidth = originalBmp.getWidth();
        int origHeight = originalBmp.getHeight();
        Matrix matrix = new Matrix();
        // Scale factors are target size over source size on each axis: 100x50 to 200x200 scales x
        // by 2 and y by 4. The final true argument enables filtering.
        matrix.postScale(((float) futureWidth) / ((float) origWidth), ((float) futureHeight) / ((float) origHeight));
        return Bitmap.createBitmap(originalBmp, 0, 0, origWidth, origHeight, matrix, true);
    }

    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap tintedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(tintedBitmap);
        Paint paint = new Paint();
        // SRC_IN keeps the source bitmap's alpha shape and fills it with the given color, drawn
        // into a new bitmap of the same size and config.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return tintedBitmap;
    }

    public static float dipToPxFloat(float dip) {
        // Density is pixels per dp; at 1.5, 10 dp gives 15.0 px.
        return dip * AppContextHolder.getContext().getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        // Rounded to the nearest int: at density 2.625, 10 dp is 26.25 and returns 26.
        return Math.round(AppContextHolder.getContext().getResources().getDisplayMetrics().density * ((float) dp));
    }

    public static float dpToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(context.getResources().getDisplayMetrics().density * ((float) dp));
    }

    public static int getScreenWidth() {
        return AppContextHolder.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        // heightPixels from these metrics can be smaller than getRealScreenHeight, which uses the
        // real metrics that include system bars.
        return AppContextHolder.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getRealScreenHeight() {
        if (cachedRealHeight < 0) {
            WindowManager windowManager = (WindowManager) AppContextHolder.getContext().getSystemService("window");
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            try {
                // getRealMetrics is invoked reflectively; on failure the exception is printed and
                // -1 is returned.
                Class.forName("android.view.Display").getMethod("getRealMetrics", new Class[]{DisplayMetrics.class}).invoke(display, new Object[]{metrics});
                cachedRealHeight = metrics.heightPixels;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return cachedRealHeight;
    }

    @SuppressLint({"NewApi"})
    public static boolean hasPermanentMenuKey2() {
        boolean deviceHasKey = false;
        boolean hasPermanentMenuKey = false;
        try {
            hasPermanentMenuKey = ViewConfiguration.get(AppContextHolder.getContext()).hasPermanentMenuKey();
        } catch (NoSuchMethodError e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            // 4 is KEYCODE_BACK
            deviceHasKey = KeyCharacterMap.deviceHasKey(4);
        } catch (NoSuchMethodError e2) {
            ThrowableExtension.printStackTrace(e2);
        }
        return hasPermanentMenuKey || deviceHasKey;
    }

    public static int getNavigationBarHeight() {
        if (cachedNavBarHeight < 0) {
            // Devices reporting such keys are treated as having no on-screen bar and get height 0.
            if (hasPermanentMenuKey2()) {
                cachedNavBarHeight = 0;
            } else {
                // Reads the framework's navigation_bar_height dimension by name; if that name were
                // absent, getIdentifier would give 0 and getDimensionPixelSize would throw.
                cachedNavBarHeight = AppContextHolder.getContext().getResources().getDimensionPixelSize(AppContextHolder.getContext().getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
            }
        }
        return cachedNavBarHeight;
    }

    public static int getColorRes(int resId) {
        return AppContextHolder.getContext().getResources().getColor(resId);
    }

    public static float getDimensionRes(int resId) {
        return AppContextHolder.getContext().getResources().getDimension(resId);
    }

    public static String getStringRes(int resId) {
        return AppContextHolder.getContext().getResources().getString(resId);
    }

    // Alpha-composites color2 over color1.
    public static int blendColors(int color1, int color2) {
        float a1 = ((float) Color.alpha(color1)) / 255.0f;
        float a2 = ((float) Color.alpha(color2)) / 255.0f;
        float r1 = (float) Color.red(color1);
        float r2 = (float) Color.red(color2);
        float g1 = (float) Color.green(color1);
        float g2 = (float) Color.green(color2);
        float b1 = (float) Color.blue(color1);
        float b2 = (float) Color.blue(color2);
        // aa1 is how much of color1 shows through color2, and a is the combined alpha. For opaque
        // red under half-transparent blue: a1=1, a2=0.5, aa1=0.5, a=1, giving alpha 255, red 127
        // and blue 127.
        float aa1 = (1.0f - a2) * a1;
        float a = aa1 + a2;
        // Color channels are truncated by the int casts while alpha is rounded; if both alphas are
        // 0, a is 0, and the float divisions give NaN, which the casts turn into 0.
        return Color.argb(Math.round((aa1 + a2) * 255.0f), (int) (((r1 * aa1) + (r2 * a2)) / a), (int) (((g1 * aa1) + (g2 * a2)) / a), (int) (((((1.0f - a2) * a1) * b1) + (b2 * a2)) / a));
    }

    public static int bytesPerPixel(Bitmap.Config config) {
        if (config != null) {
            switch (config) {
                case ARGB_8888:
                    return 4;
                case RGB_565:
                    return 2;
                case ALPHA_8:
                    return 1;
                case ARGB_4444:
                    return 2;
            }
        }
        // Null configs and any config not listed above default to 4 bytes.
        return 4;
    }

    public static int spToPx(float size) {
        // scaledDensity includes the user's font scale, so the result follows the font-size
        // setting.
        return Math.round(size * AppContextHolder.getContext().getResources().getDisplayMetrics().scaledDensity);
    }

    
    public static int getStringResourceId(Context context, String resourceName) {
        // getIdentifier itself gives 0 for an unknown name, so callers cannot tell a missing
        // resource from a failed lookup.
        int resourceId = 0;
        try {
            // Look up the string resource in the application package
            resourceId = context.getResources().getIdentifier(
                resourceName, 
                "string", 
                context.getPackageName()
            );
        } catch (Exception e) {
            // Lookup failed - returns 0
            ThrowableExtension.YP(e);
        }
        return resourceId;
    }
}
