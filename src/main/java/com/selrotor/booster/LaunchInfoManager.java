/*
 * Keeps the first, previous and current app launch records in a private SharedPreferences file
 * named from the package plus "_launch_info". loadLaunchInfo must run before the getters, which
 * return null until then. It copies both JSON records once from the package's default preferences,
 * parses them, and fills a missing one from the other. It then builds the current launch from the
 * app version and OS release, stores it as the new last launch with the next launchId, and keeps
 * the previous record as lastLaunch for this run.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里会存储app当前的launch相关信息，包括了：第一次打开相关信息，最后一次打开相关信息
 * */
public class LaunchInfoManager implements LaunchInfoSource{
    private LaunchInfo firstLaunch;

    private LaunchInfo lastLaunch;

    private LaunchInfo currentLaunch;

    private static String launchIdKey = "launchId";
    private static String appVersionCodeKey = "appVersionCode";
    private static String appVersionKey = "appVersion";
    private static String osVersionKey = "osVersion";

    /**
     * 这里加载了历史存储的信息，并对launchId进行更新
     * */
    public void loadLaunchInfo(Context application) {
        SharedPreferences sp = application.getSharedPreferences(application.getPackageName() + "_launch_info", Context.MODE_PRIVATE);
        File file = new File(application.getFilesDir() + "launchinfoupdateflag");
        if (!file.exists()) { // 第一次，需要将原来的SharedPreference中保存的相关数据copy到launch_info
            SharedPreferences preferenceSp = application.getSharedPreferences(application.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            SharedPreferences launchSp = application.getSharedPreferences(application.getPackageName() + "_launch_info", Context.MODE_PRIVATE);
            // commit writes at once. When the old preferences lack the key, null is stored, which
            // SharedPreferences treats as removing the key.
            launchSp.edit().putString("hs.app.application.first_launch_info", preferenceSp.getString("hs.app.application.first_launch_info", null)).commit();
            launchSp.edit().putString("hs.app.application.last_launch_info", preferenceSp.getString("hs.app.application.last_launch_info", null)).commit();
            // The exception is ignored, so if the flag file cannot be created the copy runs again
            // on the next load.
            try {
                file.createNewFile();
            } catch (Exception e) {}
        }

        firstLaunch = parseLaunchInfo(sp.getString("hs.app.application.first_launch_info", null));
        lastLaunch = parseLaunchInfo(sp.getString("hs.app.application.last_launch_info", null));

        // When only one record parses, the other is copied from it, so after this step both are
        // set or both are null.
        if (firstLaunch == null && lastLaunch != null) {
            firstLaunch = lastLaunch;
            sp.edit().putString("hs.app.application.first_launch_info", firstLaunch.toString()).apply();
        } else if (firstLaunch != null && lastLaunch == null) {
            lastLaunch = firstLaunch;
            sp.edit().putString("hs.app.application.last_launch_info", lastLaunch.toString()).apply();
        }

        currentLaunch = new LaunchInfo();
        currentLaunch.appVersionCode = AppInfoUtils.getVersionCode(application);
        currentLaunch.appVersion = AppInfoUtils.getVersionName(application);
        currentLaunch.osVersion = Build.VERSION.RELEASE;

        // On the very first launch, launchId is 1 and the same object serves as first, last and
        // current launch.
        if (firstLaunch == null && lastLaunch == null) {
            currentLaunch.launchId = 1;
            sp.edit().putString("hs.app.application.last_launch_info", currentLaunch.toString()).apply();
            firstLaunch = currentLaunch;
            sp.edit().putString("hs.app.application.first_launch_info", firstLaunch.toString()).apply();
            lastLaunch = currentLaunch;
        } else if (firstLaunch != null && lastLaunch != null) {
            // For example, a stored last launchId of 7 gives current 8. That record is saved as
            // the new last launch, while lastLaunch keeps 7 for this run.
            currentLaunch.launchId = lastLaunch.launchId + 1;
            sp.edit().putString("hs.app.application.last_launch_info", currentLaunch.toString()).apply();
        }
    }

    /**
     * Returns null for a null or empty string, bad JSON, or JSON without launchId, appVersion or
     * osVersion. A missing appVersionCode becomes -1 instead of failing.
     */
    LaunchInfo parseLaunchInfo(String launchInfoString) {
        if (!TextUtils.isEmpty(launchInfoString)) {
            try {
                JSONObject launchInfoJson = new JSONObject(launchInfoString);

                LaunchInfo launchInfo = new LaunchInfo();
                launchInfo.launchId = launchInfoJson.getInt(launchIdKey);
                launchInfo.appVersionCode = launchInfoJson.optInt(appVersionCodeKey, -1);
                launchInfo.appVersion = launchInfoJson.getString(appVersionKey);
                launchInfo.osVersion = launchInfoJson.getString(osVersionKey);
                return launchInfo;
            } catch (JSONException e) {
            }
        }
        return null;
    }

    @Override
    public LaunchInfo getCurrentLaunchInfo() {
        return currentLaunch;
    }

    @Override
    public LaunchInfo getLastLaunchInfo() {
        return lastLaunch;
    }
}
