/*
 * Builds the permission name by appending a fixed suffix to the package name.
 */
package com.selrotor.booster;

import android.content.Context;

public class SecurityPermission {
    public static String getFrameworkPermission(Context context) {
        return context.getPackageName() + ".permission.FRAMEWORK_SECURITY";
    }
}
