package com.selrotor.booster;

import android.content.Context;

/**
 * The signature permission that guards the app's session broadcasts, so only this app (and apps
 * signed with its key) can send them.
 */
public class SessionPermissions {

    public static String getPermission(Context context) {
        return context.getPackageName() + ".permission.FRAMEWORK_SECURITY";
    }
}
