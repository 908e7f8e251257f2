/*
 * Static accessors for feature flags and this app's own version details. The flag getters read the
 * ConfigManager singleton on every call. The version code and name come from PackageManager
 * through the context held by BoosterManager and are cached in static fields. Until
 * BoosterManager.init has stored a context, the version getters return -1 or null.
 */
package com.selrotor.booster;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AppInfo {

    public static boolean isBoostEnabled() {
        return ConfigManager.getInstance().isBoostEnabled();
    }

    public static boolean isCleanEnabled() {
        return ConfigManager.getInstance().isCleanEnabled();
    }

    public static boolean isMonitorEnabled() {
        return ConfigManager.getInstance().isMonitorEnabled();
    }

    public static boolean isNotifyEnabled() {
        return ConfigManager.getInstance().isNotifyEnabled();
    }

    /**
     * A value of -1 means the code has not been loaded yet, and any value >= 0 ends later calls
     * early. A failed lookup leaves -1, so the next call tries again.
     */
    private static int cachedVersionCode = -1;
    private static String cachedVersionName = null;

    public static int getVersionCode() {
        if (cachedVersionCode >= 0) {
            return cachedVersionCode;
        }

        // Returns -1 without caching anything, so a call made after init can still succeed.
        if (BoosterManager.getInstance().getContext() == null) {
            return -1;
        }

        PackageManager mPackageManager = BoosterManager.getInstance().getContext().getPackageManager();
        try {
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(BoosterManager.getInstance().getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            cachedVersionCode = mPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return cachedVersionCode;
    }

    public static String getVersionName() {
        // A null or empty cached name triggers a fresh lookup on each call.
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }
        if (BoosterManager.getInstance().getContext() == null) {
            return null;
        }
        PackageManager mPackageManager = BoosterManager.getInstance().getContext().getPackageManager();
        try {
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(BoosterManager.getInstance().getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            cachedVersionName = mPackageInfo.versionName;
            // An empty versionName is stored but returned as null; because it is empty, the next
            // call looks it up again.
            if (cachedVersionName != null && cachedVersionName.length() > 0) {
                return cachedVersionName;
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return cachedVersionName;
    }

    public static String getOsVersion() {
        // Read straight from Build, so unlike the version getters it needs no context.
        return Build.VERSION.RELEASE;
    }
}
