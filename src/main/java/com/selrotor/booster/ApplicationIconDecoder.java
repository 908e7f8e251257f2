/*
 * Turns a string into an app icon for Glide. A string starting with the file separator is tried
 * first as an archive file, then as an installed package name. Any other string is tried as a
 * package name, then as an archive. Oversized bitmaps are scaled down, and adaptive icons with a
 * non-convex mask are flattened to bitmaps. The result is wrapped in a DrawableResource that hands
 * out a fresh copy on each get.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.io.IOException;

class ApplicationIconDecoder implements ResourceDecoder<String, Drawable> {
    private static volatile ApplicationIconDecoder instance = null;

    /**
     * Double-checked lazy creation with a volatile field. The lock is
     * PassThroughModelLoader.class, the same lock that class's own getInstance uses.
     */
    static ApplicationIconDecoder getInstance() {
        if (instance == null) {
            synchronized (PassThroughModelLoader.class) {
                if (instance == null) {
                    instance = new ApplicationIconDecoder();
                }
            }
        }
        return instance;
    }

    private ApplicationIconDecoder() {
    }

    /**
     * Returns null when no icon is found. Otherwise the drawable is limited to at least 300 pixels
     * per side, or the requested width and height if those are larger.
     */
    @Override
    public Resource<Drawable> decode(String source, int width, int height)
            throws IOException {
        // A leading separator marks an absolute file path, which gets the archive lookup first.
        boolean isArchive = source.startsWith(File.separator);

        Drawable drawable = null;
        //load before, prefer archive icon if it is apk/zip file
        if (isArchive) {
            drawable = loadArchiveIcon(source);
        }

        //load installed application icon
        if (drawable == null) {
            drawable = loadInstalledIcon(source);
        }

        //load again, when it isn't valid archive icon
        if (drawable == null && !isArchive) {
            drawable = loadArchiveIcon(source);
        }

        if (drawable == null) {
            //no icon found
            return null;
        }

        //scale down an oversized bitmap before return
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                // With the 120x120 override both limits become 300. A 600x450 bitmap exceeds them,
                // so it is scaled.
                int maxHeight = Math.max(height, 300);
                int maxWidth = Math.max(width, 300);
                if (bitmap.getHeight() > maxHeight || bitmap.getWidth() > maxWidth) {
                    // The larger of the two ratios keeps the aspect ratio and fits both sides. For
                    // 600x450 the ratio is max(2.0, 1.5) = 2.0, giving 300x225.
                    float ratio = Math.max(
                            (float) bitmap.getWidth() / maxWidth,
                            (float) bitmap.getHeight() / maxHeight
                    );

                    // With no bitmap config, the ResourceUtils overload without a config is used;
                    // otherwise the original config is passed on.
                    if (bitmap.getConfig() == null) {
                        drawable = new BitmapDrawable(
                                ResourceUtils.drawableToBitmap2(
                                        drawable,
                                        (int) (bitmap.getWidth() / ratio),
                                        (int) (bitmap.getHeight() / ratio)
                                )
                        );
                    } else {
                        drawable = new BitmapDrawable(
                                ResourceUtils.drawableToBitmap2(
                                        drawable,
                                        (int) (bitmap.getWidth() / ratio),
                                        (int) (bitmap.getHeight() / ratio),
                                        bitmap.getConfig()
                                )
                        );
                    }
                }
            }
        }

        // AdaptiveIconDrawable only exists from API 26, so the version check must come before the
        // instanceof test.
        if (Build.VERSION.SDK_INT >= 26 && drawable instanceof AdaptiveIconDrawable) {
            AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) drawable;
            if (!adaptiveIconDrawable.getIconMask().isConvex()) {
                // Replace an adaptive icon with a non-convex mask by a bitmap
                Logger3.warn("LWJLog", "AdaptiveIconDrawable path is not convex, using an bitmap instead");

                int maxHeight = Math.max(height, 300);
                int maxWidth = Math.max(width, 300);
                // The same 300-pixel floor applies, using intrinsic sizes. Smaller icons are drawn
                // at their intrinsic size in the else branch.
                if (drawable.getIntrinsicHeight() > maxHeight || drawable.getIntrinsicWidth() > maxWidth) {
                    float ratio = Math.max(
                            ((float) drawable.getIntrinsicHeight()) / maxHeight,
                            ((float) drawable.getIntrinsicWidth()) / maxWidth);

                    Logger3.log("LWJLog", "AdaptiveIconDrawable to bitmap width = " + ((int) (drawable.getIntrinsicWidth() / ratio)) + ", height = " + ((int) (drawable.getIntrinsicHeight() / ratio)));
                    drawable = new BitmapDrawable(null, ResourceUtils
                            .drawableToBitmap2(
                                    drawable,
                                    (int) (drawable.getIntrinsicWidth() / ratio),
                                    (int) (drawable.getIntrinsicHeight() / ratio)));
                } else {
                    drawable = new BitmapDrawable(null, ResourceUtils.drawableToBitmap2(drawable));
                }
            }
        }

        return new DrawableResource(drawable);
    }

    /**
     * Any exception gives null, including a null PackageInfo for an unreadable archive, so decode
     * can go on to the next lookup.
     */
    private Drawable loadArchiveIcon(String source) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(source)) {
            try {
                Context context = AppContext2.getContext();
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(source, PackageManager.GET_META_DATA);
                // Pointing both source dirs at the file lets loadIcon resolve the icon from the
                // archive's own resources.
                info.applicationInfo.sourceDir = source;
                info.applicationInfo.publicSourceDir = source;
                drawable = info.applicationInfo.loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Treats the string as a package name; an unknown package is logged and yields null.
     */
    private synchronized Drawable loadInstalledIcon(String source) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(source)) {
            try {
                //pkgName == source
                Context context = AppContext2.getContext();
                drawable = context.getPackageManager().getApplicationIcon(source);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Glide uses this constant id as part of the decoder's cache key.
     */
    @Override
    public String getId() {
        return "ApplicationIconDecoder";
    }

    /**
     * Wraps a decoded drawable for Glide's memory cache and reports its size in bytes.
     */
    static class DrawableResource implements Resource<Drawable> {
        protected final Drawable drawable;

        private DrawableResource(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public int getSize() {
            // For bitmaps the size is pixel count times ResourceUtils.bytesPerPixel of the
            // bitmap's config.
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    return bitmap.getHeight() * bitmap.getWidth() * ResourceUtils.bytesPerPixel(bitmap.getConfig());
                }
            }
            // For other drawables, 4 bytes per intrinsic pixel are assumed, for example 108x108
            // gives 46656. Intrinsic sizes of -1 give 4. A negative product is raised to 1 so the
            // size stays positive.
            return Math.max(1, drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() * 4);
        }

        /**
         * Nothing is freed, because the wrapped drawable may still be shared with views.
         */
        @Override
        public void recycle() {
            // Do nothing.
        }

        /**
         * Each call returns a new drawable from the constant state, so separate views don't share
         * mutable state. If that fails, the wrapped drawable itself is returned.
         */
        public final Drawable getDrawable() {
            try {
                return drawable.getConstantState().newDrawable();
            } catch (Exception e) {
                return drawable;
            }
        }

        @Override
        public Drawable get() {
            return getDrawable();
        }
    }
}
