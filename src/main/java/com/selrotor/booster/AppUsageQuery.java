package com.selrotor.booster;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.device.common.HSAppFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Says which apps the app scans look at: the filters of the running-app scans (memory boost, CPU
 * cooler, Wi-Fi boost) and of the installed-app scan of the app manager, and the packages that are
 * in use right now, which no boost may stop.
 */
public class AppUsageQuery {

    /**
     * The filter of a running-app scan. The CPU cooler asks for the system apps too, since they
     * heat the CPU as much as the others; the boosts list only the apps the user installed.
     */
    public static HSAppFilter getScanFilter(boolean includeSystemApps) {
        HSAppFilter filter = new HSAppFilter();
        return includeSystemApps ? filter.withSystemApps() : filter;
    }

    /**
     * The app manager lists the apps the user can uninstall: those the user installed.
     */
    public static HSAppFilter getScanOptions() {
        return new HSAppFilter();
    }

    /**
     * Packages whose processes the user is using now: in front, visible, or doing perceptible work
     * such as playing music or running a foreground service. Stopping them would interrupt the
     * user.
     */
    public static List<String> getUsagePackages() {
        List<String> packages = new ArrayList<>();
        ActivityManager activityManager = (ActivityManager) AppContext2.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes == null) {
            return packages;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE || process.pkgList == null) {
                continue;
            }
            for (String packageName : process.pkgList) {
                if (!packages.contains(packageName)) {
                    packages.add(packageName);
                }
            }
        }
        return packages;
    }
}
