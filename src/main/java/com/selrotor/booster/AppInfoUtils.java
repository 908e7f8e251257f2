/*
 * Reads the running app's own package record through PackageManager and returns fixed fallbacks
 * instead of throwing when data is missing. The version code, version name and install-time
 * getters all share one private lookup, which swallows lookup failures and yields null.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AppInfoUtils {
    /**
     * Returns -1 when context is null or the package lookup fails, so callers can tell a missing
     * value from a real code.
     */
    public static int getVersionCode(Context context) {
        int versionCode = -1;
        if (context != null) {
            PackageInfo packageInfo = getPackageInfo(context);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        }

        return versionCode;
    }

    /**
     * Falls back to "" rather than null, including when the package record exists but has no
     * versionName.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        if (context != null) {
            PackageInfo packageInfo = getPackageInfo(context);
            if (packageInfo != null && packageInfo.versionName != null) {
                versionName = packageInfo.versionName;
            }
        }

        return versionName;
    }

    /**
     * Flags 0 asks for no optional fields. NameNotFoundException and runtime errors both end in
     * null, so every caller must handle a null result.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
            }
        }

        return packageInfo;
    }

    /**
     * Returns 0 as the "unknown" value when the lookup fails.
     */
    public static long getFirstInstallTime(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            return packageInfo.firstInstallTime;
        }

        return 0;
    }

    /**
     * Reads one entry of the manifest's application meta-data, under the key from
     * AutoPilotConstants. A missing meta-data bundle raises NullPointerException, which is caught
     * here and leaves "". A bundle without that key makes getString return null.
     */
    public static String getMetaString(Context context) {
        String tValue = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            Bundle bundle = packageManager.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            tValue = bundle.getString(AutoPilotConstants.getVersionPropertyKey());
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return tValue;
    }
}
