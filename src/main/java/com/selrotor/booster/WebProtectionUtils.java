/*
 * Small helpers for web protection: whether it is on, the permission dialog and the API level
 * test.
 */
package com.selrotor.booster;

import android.os.Build;

public class WebProtectionUtils {
    public static boolean isEnabled() {
        // From API 23 the stored switch counts only while the accessibility service is enabled;
        // below that, the switch alone decides.
        return Build.VERSION.SDK_INT >= 23 ? PermissionHelper.isAccessibilityEnabled() && AppSettingsPrefs.getWebProtectionSwitch(AppContextHolder.getContext()) : AppSettingsPrefs.getWebProtectionSwitch(AppContextHolder.getContext());
    }

    public static void showPermissionDialog(BoosterBaseActivity activity, Runnable continueAction, Runnable cancelAction) {
        // Both runnables are passed through to JunkCleanDialogHelper, together with the web
        // protection title and two message strings.
        JunkCleanDialogHelper.getInstance().showAlert(activity, continueAction, cancelAction, true, activity.getResources().getString(R.string.xt), activity.getResources().getString(R.string.ai4), activity.getResources().getString(R.string.ai5), "Web Protection");
    }

    public static boolean isBelowMarshmallow() {
        return Build.VERSION.SDK_INT < 23;
    }
}
