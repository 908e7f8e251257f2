/*
 * Reads the package of the top activity in the most recent task via getRunningTasks(1), only below
 * API 21. Other API levels and failures return "".
 */
package com.selrotor.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

public class RunningTaskChecker {

    public String getTopTaskPackage() {
        String topTaskPackage = "";
        if (Build.VERSION.SDK_INT < 21) {
            try {
                ActivityManager activityManager = (ActivityManager) AppContextHolder.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
                // An empty task list throws on get(0). Unless Logger3.isDebug() rethrows, the
                // empty default is returned.
                topTaskPackage = task.get(0).topActivity.getPackageName();
            } catch (Exception e) {
                if (Logger3.isDebug()) {
                    throw e;
                }
                ThrowableExtension.printStackTrace(e);
            }
        }
        return topTaskPackage;
    }

}
