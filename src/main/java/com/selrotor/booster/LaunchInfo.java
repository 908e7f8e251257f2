/*
 * Plain holder for one app launch's version data and launch id, rendered as JSON by toString.
 */
package com.selrotor.booster;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchInfo {
    public int appVersionCode;
    public String appVersion;
    public int launchId;
    public String osVersion;

    /**
     * JSON field names shared by every instance's toString.
     */
    private static String KEY_LAUNCH_ID = "launchId";
    private static String KEY_APP_VERSION_CODE = "appVersionCode";
    private static String KEY_APP_VERSION = "appVersion";
    private static String KEY_OS_VERSION = "osVersion";
    @Override
    public String toString() {
        String value = "";
        // Returns an empty string if building the JSON fails; org.json drops a key whose value is
        // null, so a null appVersion or osVersion is omitted.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_LAUNCH_ID, launchId);
            jsonObject.put(KEY_APP_VERSION_CODE, appVersionCode);
            jsonObject.put(KEY_APP_VERSION, appVersion);
            jsonObject.put(KEY_OS_VERSION, osVersion);
            value = jsonObject.toString();
        } catch (JSONException e) {
            // ignore
        }
        return value;
    }
}
