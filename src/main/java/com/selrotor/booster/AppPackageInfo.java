package com.selrotor.booster;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether the app itself is what the user is looking at, as opposed to another app or the
 * launcher.
 */
public class AppPackageInfo {

    public static boolean isAppForeground() {
        Context context = AppContextHolder.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // The screens run in the main process, which is named after the package.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (context.getPackageName().equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
