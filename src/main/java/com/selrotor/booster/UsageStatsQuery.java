package com.selrotor.booster;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The installed apps, as AppInfoProvider lists them, that have a process running now.
 */
public class UsageStatsQuery {

    public static <T extends HSAppInfo> List<T> getApps(Class<T> type, HSAppFilter filter) {
        Set<String> running = new HashSet<>();
        ActivityManager am = (ActivityManager) AppContext2.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (String packageName : process.pkgList) {
                        running.add(packageName);
                    }
                }
            }
        }
        List<T> apps = new ArrayList<>();
        for (T app : AppInfoProvider.getAppInfoList(type, filter)) {
            if (running.contains(app.getPackageName())) {
                apps.add(app);
            }
        }
        return apps;
    }
}
