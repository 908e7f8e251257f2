package com.tormerio.device.common;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.selrotor.booster.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the installed apps that pass a filter, as HSAppInfo or one of its subclasses, with their
 * labels and role flags filled in from the package manager.
 */
public class AppInfoProvider {
    /** An app used within this time counts as recently used. */
    private static final long RECENT_MILLIS = 10 * 60 * 1000L;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * @param type HSAppInfo or a subclass with a public (String packageName) constructor
     * @param filter null for the default filter
     */
    public static <T extends HSAppInfo> List<T> getAppInfoList(Class<T> type, HSAppFilter filter) {
        if (filter == null) {
            filter = new HSAppFilter();
        }
        Context context = AppContextHolder.getContext();
        PackageManager pm = context.getPackageManager();
        List<T> result = new ArrayList<>();

        Set<String> launchers = packagesFor(pm, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        Set<String> launchable = packagesFor(pm, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Set<String> alarms = packagesFor(pm, new Intent(AlarmClock.ACTION_SET_ALARM));
        Set<String> music = packagesFor(pm, new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER));
        Set<String> inputs = inputMethods(context);
        Map<String, UsageStats> usage = usageOfLastDay(context);
        long now = System.currentTimeMillis();

        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (app.packageName.equals(context.getPackageName())) {
                continue;
            }
            boolean system = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
            if (system && !filter.includeSystemApps) {
                continue;
            }
            if (!launchable.contains(app.packageName) && !filter.includeUnlaunchable) {
                continue;
            }
            T info;
            try {
                info = type.getConstructor(String.class).newInstance(app.packageName);
            } catch (Exception e) {
                throw new IllegalArgumentException(type + " needs a public (String) constructor", e);
            }
            info.setAppName(String.valueOf(app.loadLabel(pm)));
            info.launcherApp = launchers.contains(app.packageName);
            info.launchable = launchable.contains(app.packageName);
            info.alarmApp = alarms.contains(app.packageName);
            info.musicPlayer = music.contains(app.packageName);
            info.inputApp = inputs.contains(app.packageName);
            UsageStats stats = usage.get(app.packageName);
            info.recentApp = stats != null && now - stats.getLastTimeUsed() < RECENT_MILLIS;
            if (info instanceof HSAppUsageInfo) {
                HSAppUsageInfo usageInfo = (HSAppUsageInfo) info;
                usageInfo.usageSeconds = stats == null ? 0 : stats.getTotalTimeInForeground() / 1000;
                long rx = TrafficStats.getUidRxBytes(app.uid);
                long tx = TrafficStats.getUidTxBytes(app.uid);
                usageInfo.trafficBytes = Math.max(rx, 0) + Math.max(tx, 0);
            }
            result.add(info);
        }
        return result;
    }

    private static Set<String> packagesFor(PackageManager pm, Intent intent) {
        Set<String> packages = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            if (info.activityInfo != null) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return packages;
    }

    private static Set<String> inputMethods(Context context) {
        Set<String> packages = new HashSet<>();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
                packages.add(info.getPackageName());
            }
        }
        return packages;
    }

    /**
     * Empty before Android 5.1 or without usage access.
     */
    private static Map<String, UsageStats> usageOfLastDay(Context context) {
        Map<String, UsageStats> result = new HashMap<>();
        if (Build.VERSION.SDK_INT < 22) {
            return result;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null || appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) != AppOpsManager.MODE_ALLOWED) {
            return result;
        }
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DAY_MILLIS, now);
        if (stats != null) {
            for (UsageStats s : stats) {
                UsageStats old = result.get(s.getPackageName());
                if (old == null || s.getLastTimeUsed() > old.getLastTimeUsed()) {
                    result.put(s.getPackageName(), s);
                }
            }
        }
        return result;
    }
}
