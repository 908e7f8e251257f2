package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.AlarmClock;

import java.util.List;

/**
 * Finds the installed apps that serve a system role, for the control center's shortcuts. An entry
 * with an empty package name means no such app is installed.
 */
public class AppEntries {

    public static AppEntry loadCalculator() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_CALCULATOR);
        return resolve(intent);
    }

    public static AppEntry loadAlarm() {
        return resolve(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    private static AppEntry resolve(Intent intent) {
        Context context = AppContext2.getContext();
        AppEntry entry = new AppEntry();
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
        if (matches != null && !matches.isEmpty() && matches.get(0).activityInfo != null) {
            ResolveInfo info = matches.get(0);
            entry.packageName = info.activityInfo.packageName;
            entry.label = String.valueOf(info.loadLabel(context.getPackageManager()));
            entry.name = entry.label;
            entry.icon = entry.packageName;
        }
        return entry;
    }
}
