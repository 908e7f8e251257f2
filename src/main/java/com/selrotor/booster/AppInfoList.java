/*
 * Thin static entry points for listing installed apps: each method delegates to
 * AppInfoProvider.getAppInfoList, passing a null filter for the full list or the caller's filter
 * otherwise.
 */
package com.selrotor.booster;

import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppInfo;

import java.util.List;

public class AppInfoList {
    public static List<HSAppInfo> getInstalledApps() {
        return getApps(HSAppInfo.class,null);
    }

    public static List<HSAppInfo> getFilteredApps(HSAppFilter filter) {
        return getApps(HSAppInfo.class, filter);
    }

    public static <T extends HSAppInfo> List<T> getApps(Class<T> type, HSAppFilter appfilter) {
        return AppInfoProvider.getAppInfoList(type,appfilter);
    }
}
