/*
 * Loads lock-screen theme resources from a separately installed theme package into one shared
 * ThemeResourceCache, held by a lazily created singleton. The constructor watches the stored theme
 * package preference, and each change reruns updateAppLockTheme with the newly stored name.
 * applyLockTheme does the first load and then watches the lock style URI, so a style switch
 * reloads only the style-specific part. A load stores the package name, sends a change notice,
 * then fills the background, the name colors and either gesture or number resources. Each loader
 * looks resources up by name and falls back to null, a shorter list or a default.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

public class AppLockThemeManager2 {
    /**
     * Shared cache that every loader writes into. It is created in the constructor, and
     * getThemeConfig creates it again if it is ever null. stopObserving clears its contents but
     * keeps the object.
     */
    private ThemeResourceCache themeConfig;
    /**
     * Set only by applyLockTheme, and the only observer that stopObserving unregisters.
     */
    private ContentObserver lockStyleObserver;
    /**
     * Registered once in the constructor, for the theme package preference key.
     */
    private ContentObserver themeObserver;

    /**
     * volatile lets a thread that skips the lock in getInstance see a fully constructed object,
     * which double-checked locking depends on.
     */
    private static volatile AppLockThemeManager2 instance;

    /**
     * Runs once, on the first getInstance call. new Handler() binds the observer to the calling
     * thread's Looper, so that first call must come from a thread that has one, or Handler
     * construction throws.
     */
    private AppLockThemeManager2() {
        Logger3.log("AppLockThemeManager", "AppLockThemeManager()");

        themeConfig = new ThemeResourceCache();

        themeObserver = new ContentObserver(new Handler()) {
            public void onChange(final boolean selfChange) {
                super.onChange(selfChange);
                Logger3.log("AppLockThemeManager", "observer onChange() ");
                // Rereads the package name from the preference store rather than the cache, so the
                // newly stored value is the one loaded.
                updateAppLockTheme(AppLockThemeUtil.getThemePackageName());
            }
        };

        InterProcessPreferences.registerObserver(themeObserver, "optimizer_app_lock_theme",
                "PREF_KEY_APP_LOCK_THEME_PACKAGE_NAME");
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static AppLockThemeManager2 getInstance() {
        if (instance == null) {
            synchronized (AppLockThemeManager2.class) {
                if (instance == null) {
                    instance = new AppLockThemeManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Example: a cached name without the theme prefix, such as the built-in package, fails
     * isThemePackageInstalled, so the built-in package is loaded and the cache is reset. Each call
     * creates and registers a fresh observer object in lockStyleObserver.
     */
    public void applyLockTheme() {
        Logger3.log("AppLockThemeManager", "appLockThemePackageName IS " + themeConfig.getPackageName());
        if (AppLockThemeUtil.isThemePackageInstalled(themeConfig.getPackageName())) {
            updateAppLockTheme(themeConfig.getPackageName());
        } else {
            updateAppLockTheme("com.selrotor.booster");
        }
        lockStyleObserver = new ContentObserver(new Handler()) {
            public void onChange(final boolean selfChange) {
                super.onChange(selfChange);
                Logger3.log("ZC_THEME_manager", "lockStyleChangedContentObserver onChange() ");
                onThemeResourceChanged();
            }
        };
        // Passing true for notifyForDescendants means changes to URIs below the lock style URI
        // also trigger the reload.
        AppContext2.getContext().getContentResolver().registerContentObserver(LockSettings.getLockStyleUri(),
                true, lockStyleObserver);
    }


    /**
     * Clears the cache first, then unregisters the lock style observer if applyLockTheme has run.
     * themeObserver stays registered.
     */
    public void stopObserving() {
        if (themeConfig != null) {
            themeConfig.clearAll();
        }
        if (lockStyleObserver != null) {
            AppContext2.getContext().getContentResolver().unregisterContentObserver(lockStyleObserver);
        }
    }


    /**
     * Recreates the cache if it is null, so callers always receive an object.
     */
    public ThemeResourceCache getThemeConfig() {
        if (themeConfig == null) {
            themeConfig = new ThemeResourceCache();
        }
        return themeConfig;
    }


    /**
     * Sends the change notification before reloading, in the same order as updateAppLockTheme.
     * For a non-built-in package it reads resources through the context stored by an earlier
     * successful theme load.
     */
    private void onThemeResourceChanged() {
        Messenger2.send("NOTIFICATION_NAME_THEME_RESOURCE_CHANGED");

        // The built-in package has no external resources to read, so a style change for it only
        // resets the cache.
        if (TextUtils.equals("com.selrotor.booster",themeConfig.getPackageName())) {
            themeConfig.reset();
        } else {
            // Reads the current style again, so a switch between 101 and 102 loads the other
            // style's resources.
            applyThemeResources(LockSettings.getLockStyle(),
                    themeConfig.getContext().getResources(),
                    themeConfig.getPackageName());
        }
    }

    private void updateAppLockTheme(final String packageName) {
        Logger3.log("AppLockThemeManager", "updateAppLockTheme() ");

        // The name is stored and the notice sent before any loading, so listeners see the new name
        // while the cached resources may still belong to the previous theme.
        themeConfig.setPackageName(packageName);
        Messenger2.send("NOTIFICATION_NAME_THEME_RESOURCE_CHANGED");

        // For the built-in package the cache is reset instead of reading resources from another
        // package.
        if (TextUtils.equals("com.selrotor.booster", packageName)) {
            themeConfig.reset();
        } else {
            {
                // Theme resources are loaded only while app lock is enabled and at least one app
                // is locked. Otherwise the cache is reset, even for a theme package.
                if (LockSettings.isAppLockEnabled() && LockSettings.getLockedAppCount() > 0) {
                    try {
                        Logger3.log("AppLockThemeManager", "updateAppLockTheme() START theme update");
                        // Throws NameNotFoundException if the package is not installed. That is
                        // caught below, after the package name was already stored and the notice
                        // sent, and the cache's other contents are left unchanged.
                        Context context = AppContext2.getContext().createPackageContext(packageName,
                                Context.CONTEXT_IGNORE_SECURITY);
                        Resources themeResources = context.getResources();
                        Logger3.log("AppLockThemeManager", "updateAppLockTheme() get the resources");
                        // Stored so that onThemeResourceChanged can reach the same package's
                        // resources later.
                        themeConfig.setContext(context);
                        AppLockThemeUtil.extractThemeSuffix(themeConfig.getPackageName());

                        // Only the portrait background is decoded. The landscape slot is
                        // explicitly set to null.
                        themeConfig.setPortraitBackground(loadBackgroundDrawable(themeResources, packageName));
                        themeConfig.setLandscapeBackground((Drawable)null);

                        // The top name color goes to setItemCount, and the middle name color (or
                        // -1 when it is missing) goes to setIconPadding.
                        themeConfig.setItemCount(loadLockedAppNameTopColor(themeResources,packageName));
                        themeConfig.setIconPadding(loadLockedAppNameMiddleColor(themeResources,packageName));

                        // Style-specific resources are loaded last, after the background and the
                        // colors.
                        applyThemeResources(LockSettings.getLockStyle(), themeResources, packageName);
                        Logger3.log("AppLockThemeManager", "updateAppLockTheme() START theme update finish");
                    } catch (PackageManager.NameNotFoundException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    Logger3.log("ZC_THEME_manager", "updateAppLockTheme() lock app not true");
                    themeConfig.reset();
                }
            }
        }
    }

    /**
     * Style 101 clears the cache's drawables and loads gesture bitmaps. Style 102 clears its
     * bitmaps and loads number drawables. Any other style returns without touching the cache.
     */
    private void applyThemeResources(int lockStyle, Resources themeResources, String packageName) {
        switch (lockStyle) {
            case 101:
                themeConfig.clearDrawables();
                loadGestureTheme(themeResources, packageName);
                return;
            case 102:

                themeConfig.clearBitmaps();
                loadNumberTheme(themeResources, packageName);
                return;
            default:
                return;
        }
    }

    /**
     * Fills three lists of up to nine dot bitmaps (normal, connecting and wrong) into the
     * portrait, landscape and safe bitmap slots. It then stores the confirm dot, three line colors
     * and the line width in pixels.
     */
    private void loadGestureTheme(Resources themeResources, String packageName) {
        themeConfig.setPortraitBitmaps(loadGestureDotsNormal(themeResources, packageName));
        themeConfig.setLandscapeBitmaps(loadGestureDotsConnecting(themeResources, packageName));
        themeConfig.setSafeBitmaps(loadGestureDotsWrong(themeResources, packageName));

        themeConfig.setDefaultBitmap(loadGestureDotPasswordConfirm(themeResources, packageName));

        themeConfig.setShieldColor(loadGestureLineColorConnecting(themeResources, packageName));
        themeConfig.setTextColor(loadGestureLineColorPasswordConfirm(themeResources, packageName));
        themeConfig.setBannerHeight(loadGestureLineColorPasswordWrong(themeResources, packageName));
        themeConfig.setStatusColor(loadGestureLineWidth(themeResources, packageName));
    }


    /**
     * Digits 1 to 9 come as two lists, so list index 0 holds digit 1. Digit 0 and the delete key
     * are loaded singly, followed by the four input area states. A missing single drawable is
     * stored as null.
     */
    private void loadNumberTheme(Resources themeResources, String packageName) {

        themeConfig.setIconDrawables(loadNumberNormalDrawables(themeResources, packageName));
        themeConfig.setCardDrawables(loadNumberClickingDrawables(themeResources, packageName));

        themeConfig.setHeaderIcon(loadNumberZeroNormal(themeResources, packageName));
        themeConfig.setHeaderBackground(loadNumberZeroClicking(themeResources, packageName));
        themeConfig.setWarningIcon(loadNumberDeleteNormal(themeResources, packageName));
        themeConfig.setIconDrawable(loadNumberDeleteClicking(themeResources, packageName));

        themeConfig.setCardIcon(loadNumberInputAreaNormal(themeResources, packageName));
        themeConfig.setSafeIcon(loadNumberInputAreaInputting(themeResources, packageName));
        themeConfig.setDangerIcon(loadNumberInputAreaPasswordConfirm(themeResources, packageName));
        themeConfig.setLockIcon(loadNumberInputAreaPasswordWrong(themeResources, packageName));


    }

    /**
     * Decodes twice. The first pass, with inJustDecodeBounds set, only fills outWidth and
     * outHeight, which calculateInSampleSize compares with the screen size. The second pass
     * decodes the pixels, downsampled by that factor.
     */
    private Drawable loadBackgroundDrawable(Resources resources, String packageName) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources,
                resources.getIdentifier("theme_background_port",
                        "drawable", packageName), decodeOptions);
        decodeOptions.inSampleSize = AppLockThemeUtil.calculateInSampleSize(decodeOptions, ResourceUtils.getScreenWidth(),ResourceUtils.getScreenHeight());
        decodeOptions.inJustDecodeBounds = false;
        return new BitmapDrawable(BitmapFactory.decodeResource(resources,
                resources.getIdentifier("theme_background_port",
                        "drawable", packageName), decodeOptions));
    }

    /**
     * getIdentifier returns 0 for a missing name and getDrawable(0) throws, so the loop stops at
     * the first missing dot. Example: if gesture_dot_4_normal is absent, the list holds dots 1 to
     * 3 and dots 5 to 9 are never tried. Because i++ sits inside the try, the break is what ends
     * the loop on failure instead of retrying the same index.
     */
    public List<Bitmap> loadGestureDotsNormal(Resources themeResources, String packageName) {
        List<Bitmap> bitmapList = new ArrayList();
        int i = 1;
        while (i <= 9) {
            try {
                bitmapList.add(ResourceUtils.drawableToBitmap2(themeResources.getDrawable(
                        themeResources.getIdentifier("gesture_dot_" + i + "_normal",
                                "drawable", packageName))));
                i++;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                break;
            }
        }
        return bitmapList;
    }

    /**
     * Same stop-at-first-missing rule as loadGestureDotsNormal, applied to the _connecting names.
     */
    public List<Bitmap> loadGestureDotsConnecting(Resources themeResources, String packageName) {
        List<Bitmap> bitmapList = new ArrayList();
        int i = 1;
        while (i <= 9) {
            try {
                bitmapList.add(ResourceUtils.drawableToBitmap2(themeResources.getDrawable(
                        themeResources.getIdentifier("gesture_dot_" + i + "_connecting",
                                "drawable", packageName))));
                i++;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                break;
            }
        }
        return bitmapList;
    }

    /**
     * Returns null when the resource is missing or the conversion to a bitmap fails.
     */
    public Bitmap loadGestureDotPasswordConfirm(Resources themeResources, String packageName) {
        Bitmap bitmap = null;
        try {
            bitmap = ResourceUtils.drawableToBitmap2(themeResources.getDrawable(
                    themeResources.getIdentifier("gesture_dot_password_confirm",
                            "drawable", packageName)));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bitmap;
    }

    /**
     * Same stop-at-first-missing rule, applied to the _password_wrong names.
     */
    public List<Bitmap> loadGestureDotsWrong(Resources themeResources, String packageName) {
        List<Bitmap> bitmapList = new ArrayList();
        int i = 1;
        while (i <= 9) {
            try {
                bitmapList.add(ResourceUtils.drawableToBitmap2(themeResources.getDrawable(
                        themeResources.getIdentifier("gesture_dot_" + i + "_password_wrong",
                                "drawable", packageName))));
                i++;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                break;
            }
        }
        return bitmapList;
    }

    /**
     * A missing theme color falls back to this app's own R.color.b8.
     */
    public int loadGestureLineColorConnecting(Resources themeResources, String packageName) {
        try {
            return themeResources.getColor(themeResources.getIdentifier("gesture_line_color_connecting",
                    "color", packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return AppContext2.getContext().getResources().getColor(R.color.b8);
        }
    }

    public int loadGestureLineColorPasswordConfirm(Resources themeResources, String packageName) {
        try {
            return themeResources.getColor(themeResources.getIdentifier("gesture_line_color_password_confirm",
                    "color", packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return AppContext2.getContext().getResources().getColor(R.color.b8);
        }
    }

    /**
     * Falls back to R.color.b9, unlike the other two line colors, which use b8.
     */
    public int loadGestureLineColorPasswordWrong(Resources themeResources, String packageName) {
        try {
            return themeResources.getColor(themeResources.getIdentifier("gesture_line_color_password_wrong",
                    "color", packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return AppContext2.getContext().getResources().getColor(R.color.b9);
        }
    }

    /**
     * getDimensionPixelSize converts the theme's dimension to whole pixels. A missing value falls
     * back to 2 dp converted to pixels.
     */
    public int loadGestureLineWidth(Resources themeResources, String packageName) {
        try {
            return themeResources.getDimensionPixelSize(themeResources.getIdentifier("gesture_line_width_dp",
                    "dimen", packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return ResourceUtils.dpToPx(2);
        }
    }

    public int loadLockedAppNameTopColor(Resources themeResources,String packageName) {
        try {
            return themeResources.getColor(themeResources.getIdentifier("locked_app_name_top_color",
                    "color",packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return AppContext2.getContext().getResources().getColor(R.color.qm);
        }
    }

    /**
     * Returns -1 when the color is missing, rather than a color from this app.
     */
    public int loadLockedAppNameMiddleColor(Resources themeResources,String packageName) {
        try {
            return themeResources.getColor(themeResources.getIdentifier("locked_app_name_middle_color",
                    "color",packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return -1;
        }
    }

    /**
     * The bound i < 10 gives the same 1 to 9 range as the gesture loaders, with the same stop at
     * the first missing digit.
     */
    public List<Drawable> loadNumberNormalDrawables(Resources themeResources, String packageName) {
        List<Drawable> numbers = new ArrayList();
        int i = 1;
        while (i < 10) {
            try {
                numbers.add(themeResources.getDrawable(themeResources.getIdentifier("number_" + i + "_normal", "drawable", packageName)));
                i++;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                break;
            }
        }
        return numbers;
    }

    /**
     * Same range and stop-at-first-missing rule as loadNumberNormalDrawables, applied to the
     * _clicking names.
     */
    public List<Drawable> loadNumberClickingDrawables(Resources themeResources, String packageName) {
        List<Drawable> numbers = new ArrayList();
        int i = 1;
        while (i < 10) {
            try {
                numbers.add(themeResources.getDrawable(themeResources.getIdentifier("number_" + i + "_clicking", "drawable", packageName)));
                i++;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                break;
            }
        }
        return numbers;
    }

    /**
     * Digit 0 is kept out of the 1 to 9 lists. Returns null if it is absent.
     */
    public Drawable loadNumberZeroNormal(Resources themeResources, String packageName) {
        Drawable background = null;
        try {
            background = themeResources.getDrawable(themeResources.getIdentifier("number_0_normal", "drawable", packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return background;
    }

    public Drawable loadNumberZeroClicking(Resources themeResources, String packageName) {
        Drawable background = null;
        try {
            background = themeResources.getDrawable(themeResources.getIdentifier("number_0_clicking", "drawable", packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return background;
    }

    public Drawable loadNumberDeleteNormal(Resources themeResources, String packageName) {
        Drawable background = null;
        try {
            background = themeResources.getDrawable(themeResources.getIdentifier("number_delete_normal", "drawable", packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return background;
    }

    public Drawable loadNumberDeleteClicking(Resources themeResources, String packageName) {
        Drawable background = null;
        try {
            background = themeResources.getDrawable(themeResources.getIdentifier("number_delete_clicking", "drawable", packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return background;
    }

    public Drawable loadNumberInputAreaNormal(Resources themeResources, String packageName) {
        Drawable background = null;
        try {
            background = themeResources.getDrawable(themeResources.getIdentifier("number_input_area_normal", "drawable", packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return background;
    }

    public Drawable loadNumberInputAreaInputting(Resources themeResources, String packageName) {
        Drawable background = null;
        try {
            background = themeResources.getDrawable(themeResources.getIdentifier("number_input_area_when_inputting", "drawable", packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return background;
    }

    public Drawable loadNumberInputAreaPasswordConfirm(Resources themeResources, String packageName) {
        Drawable background = null;
        try {
            background = themeResources.getDrawable(themeResources.getIdentifier("number_input_area_password_confirm", "drawable", packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return background;
    }

    public Drawable loadNumberInputAreaPasswordWrong(Resources themeResources, String packageName) {
        Drawable background = null;
        try {
            background = themeResources.getDrawable(themeResources.getIdentifier("number_input_area_password_wrong", "drawable", packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return background;
    }

    /**
     * Built through VectorDrawableCompat rather than getDrawable. A lookup failure that throws
     * yields null.
     */
    public Drawable loadWatermarkIcon(Resources themeResources, String packageName) {
        Drawable icon = null;
        try {
            icon = VectorDrawableCompat.create(themeResources, themeResources.getIdentifier(
                    "theme_ic_app_watermark", "drawable", packageName), null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return icon;
    }

    /**
     * Same vector loading and null fallback as loadWatermarkIcon, for the lock setting icon.
     */
    public Drawable loadLockSettingIcon(Resources themeResources, String packageName) {
        Drawable icon = null;
        try {
            icon = VectorDrawableCompat.create(themeResources, themeResources.getIdentifier(
                    "theme_ic_app_lock_setting", "drawable", packageName), null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return icon;
    }
}
