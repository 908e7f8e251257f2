package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names and application info of the installed apps, cached per process. The list of installed
 * apps holds the apps the user can open from the launcher; any install, update or removal drops
 * the cache.
 */
public class AppNameProvider {

    private static volatile AppNameProvider instance;

    private final Map<String, String> labels = new ConcurrentHashMap<>();
    private volatile List<ApplicationInfo> launchableApps;

    public static AppNameProvider getInstance() {
        if (instance == null) {
            synchronized (AppNameProvider.class) {
                if (instance == null) {
                    instance = new AppNameProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the provider and starts following package changes.
     */
    public static void init() {
        getInstance();
    }

    private AppNameProvider() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        AppContext2.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                labels.clear();
                launchableApps = null;
            }
        }, filter);
    }

    /**
     * The label the launcher shows, or "" for an unknown package.
     */
    public String getAppName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        String label = labels.get(packageName);
        if (label == null) {
            ApplicationInfo info = getApplicationInfo(packageName);
            if (info == null) {
                return "";
            }
            label = loadLabel(info);
        }
        return label;
    }

    public String getAppName(ApplicationInfo info) {
        if (info == null) {
            return "";
        }
        String label = labels.get(info.packageName);
        return label != null ? label : loadLabel(info);
    }

    public String getAppLabel(ApplicationInfo info) {
        return getAppName(info);
    }

    private String loadLabel(ApplicationInfo info) {
        CharSequence label = info.loadLabel(AppContext2.getContext().getPackageManager());
        String text = label == null ? "" : label.toString().trim();
        labels.put(info.packageName, text);
        return text;
    }

    /**
     * null when the package is not installed.
     */
    public ApplicationInfo getApplicationInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return AppContext2.getContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The apps with a launcher entry, one per package, this app included.
     */
    public List<ApplicationInfo> getInstalledApps() {
        List<ApplicationInfo> apps = launchableApps;
        if (apps == null) {
            apps = loadLaunchableApps();
            launchableApps = apps;
        }
        return new ArrayList<>(apps);
    }

    public List<ApplicationInfo> getInstalledApplications() {
        return getInstalledApps();
    }

    public List<ApplicationInfo> getApplications() {
        return getInstalledApps();
    }

    private static List<ApplicationInfo> loadLaunchableApps() {
        PackageManager packageManager = AppContext2.getContext().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Map<String, ApplicationInfo> apps = new LinkedHashMap<>();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(launcher, 0)) {
            ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
            if (info != null && !apps.containsKey(info.packageName)) {
                apps.put(info.packageName, info);
            }
        }
        return new ArrayList<>(apps.values());
    }
}
