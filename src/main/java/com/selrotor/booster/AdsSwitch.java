package com.selrotor.booster;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Facts about this install: whether this is the first run since the app was installed (what the
 * new-user set-up steps ask), and the installed version.
 */
public class AdsSwitch {
    private static final String PREFS = "optimizer_first_launch";
    private static final String KEY_LAUNCHED = "PREF_KEY_HAS_LAUNCHED";

    private static Boolean firstLaunch;

    /**
     * True in every call during the first run after installation, false from the next start on.
     */
    public static synchronized boolean isEnabled() {
        if (firstLaunch == null) {
            InterProcessPreferences prefs = InterProcessPreferences.create(AppContext2.getContext(), PREFS);
            firstLaunch = !prefs.getBooleanInterProcess(KEY_LAUNCHED, false);
            if (firstLaunch) {
                prefs.putBooleanInterProcess(KEY_LAUNCHED, true);
            }
        }
        return firstLaunch;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The build is identified by its version code.
     */
    public static String getBuildNumber() {
        return String.valueOf(getVersionCode(AppContext2.getContext()));
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
