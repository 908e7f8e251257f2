/*
 * Looks up a component's ActivityInfo through the application context's PackageManager. It returns
 * null when the lookup throws, for example for a component that is not installed.
 */
package com.selrotor.booster;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ActivityInfoQuery {

    public static ActivityInfo getActivityInfo(ComponentName componentName) {
        ActivityInfo result = null;
        try {
            result = AppContextHolder.getInstance().getContext().getPackageManager().getActivityInfo(componentName, 0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

}
