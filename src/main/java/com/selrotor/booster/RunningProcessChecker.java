/*
 * Finds the foreground app's package on API 21 only, by scanning running app processes. The hidden
 * RunningAppProcessInfo fields processState and flags are read by reflection, and their Field
 * handles are cached across calls. A process qualifies when its importance is FOREGROUND or
 * BACKGROUND with reason code 0. It must also pass the flag and state checks whenever those fields
 * are available, and belong to a home app or a package with a launch intent. The result is "" when
 * nothing qualifies or on error.
 */
package com.selrotor.booster;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;
import java.util.List;

public class RunningProcessChecker {

    /**
     * A handle left null after a failed lookup makes the matching check be skipped rather than
     * failed.
     */
    private Field processStateField;
    private Field flagsField;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getTopProcessPackage() {
        String topProcessPackage =  "";

        // Every other API level, older or newer, gets "".
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
            return topProcessPackage;
        }

        try {

            // A failed lookup leaves the field null, so it is retried on the next call.
            if (processStateField == null) {
                try {
                    processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                } catch (Exception e) {
                    if (Logger3.isDebug()) {
                        // This rethrow is caught by the outer catch, so even then the method
                        // returns "" instead of propagating.
                        throw e;
                    }
                    ThrowableExtension.printStackTrace(e);
                }
            }

            if (flagsField == null) {
                try {
                    flagsField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("flags");
                } catch (Exception e) {
                    if (Logger3.isDebug()) {
                        throw e;
                    }
                    ThrowableExtension.printStackTrace(e);
                }
            }


            final ActivityManager activityManager = (ActivityManager) AppContextHolder.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // A null list makes the loop throw, which the outer catch turns into "".
            List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo process : processList){

                if ((ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == process.importance || ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND == process.importance) && 0 == process.importanceReasonCode) {

                    if (flagsField != null) {
                        Integer flags = null;
                        try {
                            flags = flagsField.getInt(process);
                        } catch (Exception e) {
                            if (Logger3.isDebug()) {
                                throw e;
                            }
                            ThrowableExtension.printStackTrace(e);
                        }
                        // The process is skipped when flags cannot be read or the 4 bit is clear.
                        if (flags == null || (flags & 4) == 0) {
                            continue;
                        }
                    }

                    if (processStateField != null) {
                        // An unreadable state is treated like a non-top state and skips the
                        // process.
                        Integer processState = null;
                        try {
                            processState = processStateField.getInt(process);
                        } catch (Exception e) {
                            if (Logger3.isDebug()) {
                                throw e;
                            }
                            ThrowableExtension.printStackTrace(e);
                        }
                        // 2 is the hidden ActivityManager.PROCESS_STATE_TOP
                        if (processState == null || 2 != processState) {
                            continue;
                        }
                    }


                    // A process name such as "pkg:service" is cut at the first colon, giving
                    // "pkg".
                    topProcessPackage = process.processName.split(":")[0].trim();

                    /**
                     * only consider launchable or home process
                     */
                    if (PackageUtils.isHomeApp(topProcessPackage) || PackageUtils.hasLaunchIntent(topProcessPackage)) {
                        break;
                    } else {
                        topProcessPackage = null;
                    }

                }
            }

            // Converts the null left when the last candidate was rejected, so callers always get a
            // non-null string.
            if (topProcessPackage == null) {
                topProcessPackage = "";
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            topProcessPackage = "";
        }
        return topProcessPackage;
    }

}
