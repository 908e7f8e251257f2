/*
 * Reports whether the app may draw over other apps by asking the app-ops service through
 * reflection, and it requires PermissionHelper.canDrawOverlays to agree before answering true.
 */
package com.selrotor.booster;

import android.os.Binder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;

public class AppOpsChecker {
    // Checks app op 24 (system alert window) via the hidden AppOpsManager.checkOp.
    public static boolean hasOverlayPermission() {
        boolean z = false;
        try {
            // The service is looked up by its string name, and a null service falls through to the
            // false return at the end.
            Object object = AppContextHolder.getContext().getSystemService("appops");
            if (object != null) {
                Method method = object.getClass().getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                if (method != null) {
                    // Outside a binder call, Binder.getCallingUid returns this process's own uid,
                    // so the op is checked for the app itself.
                    int result = ((Integer) method.invoke(object, new Object[]{Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()), AppContextHolder.getContext().getPackageName()})).intValue();
                    // Modes 0 and 3 both count as allowed here, but only when the platform overlay
                    // check also passes; any other mode gives false.
                    if ((result == 0 || result == 3) && PermissionHelper.canDrawOverlays()) {
                        z = true;
                    }
                    return z;
                }
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        // Reached when the service is missing or reflection throws, so every failure reads as no
        // permission.
        return false;
    }
}
