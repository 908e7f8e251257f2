package com.selrotor.booster;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Facts about the app and device that go with every crash report.
 */
public class ReporterContext {
    private final String packageName;
    private final String versionName;
    private final int versionCode;

    public ReporterContext(Context context) {
        packageName = context.getPackageName();
        String name = "";
        int code = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            name = info.versionName;
            code = info.versionCode;
        } catch (Exception ignored) {
            // an unknown version is reported as empty
        }
        versionName = name;
        versionCode = code;
    }

    String getPackageName() {
        return packageName;
    }

    String getRelease() {
        return packageName + "@" + versionName + "+" + versionCode;
    }

    String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
