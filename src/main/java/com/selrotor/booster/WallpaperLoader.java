/*
 * Hands a blurred copy of the device wallpaper to a callback, backed by a file in the cache
 * directory. The cached file counts as current when the stored wallpaper id matches, on API 24 and
 * later, or when the stored timestamp has not expired, on earlier versions. A current cached
 * bitmap goes straight to the callback on the calling thread. Otherwise a screen-sized crop of the
 * system wallpaper is blurred on a worker thread and posted back. It is then saved with a new
 * marker.
 */
package com.selrotor.booster;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperLoader {
    public static void loadWallpaper(final Context context, final WallpaperCallback callback) {
        boolean useCachedWallpaper = true;
        // Shared across processes; holds the id or timestamp that marks the cache file as current.
        final InterProcessPreferences prefs = InterProcessPreferences.create(context, "optimizer_wallpaper_utils");
        Bitmap cachedBitmap = null;
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                // The cache is only valid while the system wallpaper id matches the one stored with it
                int wallpaperId = WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_SYSTEM);
                // A negative id, or one that differs from the id saved with the cache, forces a
                // fresh read of the system wallpaper.
                if (wallpaperId < 0 || prefs.getLong("PREF_KEY_LAST_WALLPAPER_ID", -1L) != (long) wallpaperId) {
                    useCachedWallpaper = false;
                }
            } else {
                // No wallpaper id before API 24, so freshness depends only on when the cache was
                // last written.
                useCachedWallpaper = !TimeUtils.isExpired(prefs.getLong("PREF_KEY_LAST_TIME_GET_WALLPAPER", 0L));
            }
            if (useCachedWallpaper) {
                // The cache holds an already blurred bitmap, so a hit is delivered as it is,
                // without blurring again.
                cachedBitmap = loadCachedWallpaper(context);
                if (cachedBitmap != null) {
                    if (callback != null) {
                        callback.onBitmapReady(cachedBitmap);
                        return;
                    }
                    return;
                }
                cachedBitmap = getSystemWallpaper(context);
            } else {
                cachedBitmap = getSystemWallpaper(context);
                if (cachedBitmap == null) {
                    cachedBitmap = loadCachedWallpaper(context);
                }
            }
        } catch (RuntimeException | OutOfMemoryError ignoreException) {
        }

        // Runtime errors and out-of-memory during lookup were swallowed, so this holds whatever
        // was obtained before them; with nothing, only an event is logged and the callback never
        // runs.
        if (cachedBitmap == null) {
            EventLogger.logEvent("DefaultWallpaper_Viewed");
        } else {
            final Bitmap cachedBitmap2 = cachedBitmap;
            // The Handler binds to the calling thread's looper, so loadWallpaper must run on a
            // thread that has one, and the result arrives there.
            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Bitmaps of 10 pixels or fewer on either side are dropped, and nothing is
                    // delivered or cached.
                    if (cachedBitmap2.getWidth() > 10 && cachedBitmap2.getHeight() > 10) {
                        Bitmap outBitmap = null;
                        try {
                            outBitmap = BitmapBlurer.blur(cachedBitmap2, 10, 5);
                            if (outBitmap == null) {
                                return;
                            }
                        } catch (Exception ignore) {
                        }

                        final Bitmap blurredBitmap = outBitmap;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onBitmapReady(blurredBitmap);
                                }
                            }
                        });

                        // Runs on the worker thread after the post, so writing the file does not
                        // hold up delivery.
                        WallpaperLoader.saveWallpaperCache(context, outBitmap, prefs);
                    }
                }
            }).start();
        }
    }

    /**
     * Replaces the cache file with a PNG and records the wallpaper id or current time only after
     * compression succeeds, so a failed write leaves the old marker.
     */
    private static void saveWallpaperCache(Context context, Bitmap cachedBitmap, InterProcessPreferences prefs) {
        File cacheFile = new File(context.getCacheDir(), "wp.dd");
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(cacheFile);
            if (!cachedBitmap.compress(Bitmap.CompressFormat.PNG, 50, output)) {
                return;
            }
            output.flush();
            if (Build.VERSION.SDK_INT >= 24) {
                prefs.putLong("PREF_KEY_LAST_WALLPAPER_ID",
                        (long) WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_SYSTEM));
                return;
            }
            prefs.putLong("PREF_KEY_LAST_TIME_GET_WALLPAPER", System.currentTimeMillis());
        } catch (Exception ignore) {
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    private static Bitmap loadCachedWallpaper(Context context) {
        Bitmap bitmap = null;
        File cacheFile = new File(context.getCacheDir(), "wp.dd");
        if (cacheFile.exists()) {
            bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        }
        return bitmap;
    }

    private static Bitmap getSystemWallpaper(Context context) {
        Drawable drawable = null;
        Bitmap bitmapDrawable = null;
        try {
            drawable = WallpaperManager.getInstance(context).getDrawable();
        } catch (Exception ignore) {
        } catch (OutOfMemoryError ignore) {
        }
        if (drawable == null) {
            return null;
        }
        // A drawable that is not a BitmapDrawable throws ClassCastException here, which is caught
        // in loadWallpaper.
        Bitmap systemBitmap = ((BitmapDrawable) drawable).getBitmap();
        if (systemBitmap == null) {
            return bitmapDrawable;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Crops from the top-left corner to at most the screen size: a 2160x1920 wallpaper on a
        // 1080x1920 screen gives a 1080x1920 bitmap.
        int width = Math.min(metrics.widthPixels, systemBitmap.getWidth());
        int height = Math.min(metrics.heightPixels, systemBitmap.getHeight());
        if (width <= 0 || height <= 0) {
            return bitmapDrawable;
        }
        return Bitmap.createBitmap(systemBitmap, 0, 0, width, height);
    }

    public interface WallpaperCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
