package com.selrotor.booster;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The apps the user trusts with mobile data: Who Steals My Data leaves them out. Trusting an app
 * leaves a tip pending, shown the next time that page opens.
 */
public class TrustedAppStore {
    private static final String PREFS_NAME = "optimizer_data_thieves";
    private static final String KEY_TRUSTED_APPS = "TRUSTED_APPS";
    private static final String KEY_PENDING_DETAIL = "PENDING_DETAIL";

    private static InterProcessPreferences prefs() {
        return InterProcessPreferences.create(AppContextHolder.getContext(), PREFS_NAME);
    }

    public static List<String> getTrustedApps() {
        String joined = prefs().getStringInterProcess(KEY_TRUSTED_APPS, "");
        List<String> apps = new ArrayList<>();
        if (!TextUtils.isEmpty(joined)) {
            apps.addAll(Arrays.asList(joined.split(",")));
        }
        return apps;
    }

    public static void addTrustedApp(String packageName) {
        List<String> apps = getTrustedApps();
        if (!TextUtils.isEmpty(packageName) && !apps.contains(packageName)) {
            apps.add(packageName);
            prefs().putStringInterProcess(KEY_TRUSTED_APPS, TextUtils.join(",", apps));
            setPendingDetail(true);
        }
    }

    public static void removeTrustedApp(String packageName) {
        List<String> apps = getTrustedApps();
        if (apps.remove(packageName)) {
            prefs().putStringInterProcess(KEY_TRUSTED_APPS, TextUtils.join(",", apps));
        }
    }

    public static boolean hasPendingDetail() {
        return prefs().getBooleanInterProcess(KEY_PENDING_DETAIL, false);
    }

    public static void setPendingDetail(boolean pending) {
        prefs().putBooleanInterProcess(KEY_PENDING_DETAIL, pending);
    }
}
