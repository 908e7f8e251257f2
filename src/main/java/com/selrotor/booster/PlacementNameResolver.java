/*
 * Looks up a placement name in remote config under Application, PlacementUseWhichName and the
 * given key, and falls back to the default name when the result is empty.
 */
package com.selrotor.booster;

import android.text.TextUtils;

public class PlacementNameResolver {
    public static String resolvePlacementName(String remoteConfigKey, String defaultName) {
        remoteConfigKey = RemoteConfig.getValue(defaultName, new String[]{"Application", "PlacementUseWhichName", remoteConfigKey});
        return !TextUtils.isEmpty(remoteConfigKey) ? remoteConfigKey : defaultName;
    }

    public static String resolve(String remoteConfigKey, String defaultName) {
        return resolvePlacementName(remoteConfigKey, defaultName);
    }
}
