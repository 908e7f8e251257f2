/*
 * Maps a permission to its app-op name and notes a proxy op for a package, returning null or
 * MODE_IGNORED below API 23, where AppOpsManager lacks these calls.
 */
package com.selrotor.booster;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

public final class AppOpsHelper {

    public static String permissionToOp(final String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return AppOpsManager.permissionToOp(permission);
        } else {
            return null;
        }
    }

    public static int checkProxyOp(final Context context, final String opName, final String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // noteProxyOpNoThrow reports a denial through the returned mode instead of throwing.
            return context.getSystemService(AppOpsManager.class)
                    .noteProxyOpNoThrow(opName, packageName);
        } else {
            return AppOpsManager.MODE_IGNORED;
        }
    }
}
