/*
 * Decides whether the current process is the app's main process by comparing its name with the
 * package name. The name is read first from /proc/<pid>/cmdline, and ActivityManager's
 * running-process list is the fallback. The name and the verdict are cached in static fields for
 * the life of the process, so later calls do no I/O.
 */
package com.selrotor.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public class MainProcessChecker {

    private static String processName;
    /**
     * The boxed type lets null mean the verdict has not been computed yet.
     */
    private static Boolean mainProcess;


    /**
     * Check whether current process is a main process
     */
    public static boolean isMainProcess(Context context) {
        if (mainProcess == null) {
            // If neither source yields a name, the process counts as main. The second
            // getProcessName call is served from the cache.
            mainProcess = TextUtils.isEmpty(getProcessName(context))|| TextUtils.equals(getProcessName(context), context.getPackageName());
        }
        return mainProcess;
    }

    public static String getProcessName(Context context) {
        // An empty result is not kept, so each later call reads again.
        if (TextUtils.isEmpty(processName)) {
            processName = readProcessName(context);
        }
        return processName;
    }

    private static int cachedPid = -1;

    private static String readProcessName(Context context) {
        String processName = null;
        try {
            File f = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader in = new BufferedReader(new FileReader(f));
            // cmdline holds the name as its first line; if readLine returns null, the exception is
            // caught and the name stays null.
            processName = in.readLine().trim();
            in.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Only reached when the proc read failed or produced an empty name.
        if (TextUtils.isEmpty(processName)) {
            // Simple way to get current process name
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
            // A null list or no matching pid leaves the name null.
            if (processInfos != null) {
                int myPid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                    if (info.pid == myPid) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        }


        return processName;
    }

}
