/*
 * Reports whether a package is installed by querying the PackageManager of BoosterManager's
 * context. Any exception, including a missing package or no stored context, yields false.
 */
package com.selrotor.booster;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageChecker {

    public static boolean isPackageInstalled(String packageName) {
        try {
            PackageInfo packageInfo = BoosterManager.getInstance().getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
