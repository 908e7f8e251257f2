/*
 * Static helpers around the "optimizer_app_lock_theme" inter-process preference store. The store
 * holds the selected theme package name, which defaults to the built-in package, along with theme
 * counts and a page time. The class also checks and reads installed theme packages and computes a
 * bitmap downsampling factor.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AppLockThemeUtil {
    public static String getThemePackageName() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock_theme")
                .getStringInterProcess("PREF_KEY_APP_LOCK_THEME_PACKAGE_NAME", "com.selrotor.booster");
    }

    /**
     * Writes only a non-empty name that differs from the stored one, so repeated identical calls
     * write nothing.
     */
    public static void updateThemePackageName(String packageName) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.equals(AppLockThemeUtil.getThemePackageName(), packageName)) {
            AppLockThemeUtil.storeThemePackageName(packageName);
        }
    }

    /**
     * A null or empty name becomes the built-in package name, so this method never stores an empty
     * value.
     */
    public static void storeThemePackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.selrotor.booster";
        }
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock_theme").putStringInterProcess("PREF_KEY_APP_LOCK_THEME_PACKAGE_NAME", packageName);
    }

    /**
     * Only names that contain the theme prefix are looked up, so the built-in package returns
     * false. getPackageInfo throws NameNotFoundException when the package is absent.
     */
    public static boolean isThemePackageInstalled(String packageName) {
        boolean isInstalled = false;
        if (packageName.isEmpty() || !packageName.contains("com.oneapp.max.applock.theme.")) {
            return false;
        }
        try {
            AppContext2.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            return isInstalled;
        }
    }

    public static void saveThemeCount(int count) {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock_theme").putIntInterProcess("PREF_KEY_APP_LOCK_THEME_COUNT", count);
    }

    public static void saveLocalThemeCount(int count) {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock_theme").putIntInterProcess("PREF_KEY_APP_LOCK_THEME_LOCAL_COUNT", count);
    }

    public static void saveThemePageTime(long time) {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_app_lock_theme").putLongInterProcess("PREF_KEY_TIME_INTO_THEME_PAGE", time);
    }

    /**
     * Doubles the factor while both half-dimensions divided by it stay above the target. Example:
     * a 4320×7680 image for a 1080×1920 screen gives halves of 2160 and 3840. At 1 both exceed the
     * target, so the factor becomes 2. At 2, 3840/2 = 1920 is not above 1920, so 2 is returned.
     * Images no larger than the target keep 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;


        Logger3.log("AppLockThemeUtil","calculateInSampleSize() reqWidth is "+reqWidth+"___ reqHeight is "+reqHeight +" __screen height is "+height+" ____ width is "+width);
        if (height > reqHeight || width > reqWidth) {

            final int halfWidth = width / 2;
            final int halfHeight = height / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        Logger3.log("AppLockThemeUtil","calculateInSampleSize() inSampleSize is "+inSampleSize);
        return inSampleSize;
    }

    /**
     * Any failure, including a missing package, returns null.
     */
    public static Drawable loadThemeSmallPicture(String packageName) {
        Drawable smallPic = null;
        try {
            Context context = AppContext2.getContext().createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
            smallPic = context.getResources().getDrawable(context.getResources().getIdentifier("theme_small_picture", "drawable", packageName));
        } catch (Exception e) {
        }
        return smallPic;
    }

    /**
     * split treats the prefix as a regular expression, whose dots match any character, and the
     * last piece is returned. Example: "com.oneapp.max.applock.theme.blue" splits into "" and
     * "blue", giving "blue". A name without the prefix is returned whole.
     */
    public static String extractThemeSuffix(String packageName) {
        String[] strings = packageName.split("com.oneapp.max.applock.theme.");
        return strings[strings.length-1];
    }

}
