package com.selrotor.booster;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of the game center's events: the ad placement an event is about, and the app and
 * system versions every event carries.
 */
public class EventParams {

    private EventParams() {
    }

    public static Map<String, Object> forPlacement(Context context, String placement) {
        Map<String, Object> params = new HashMap<>();
        params.put("placement", placement);
        return params;
    }

    /**
     * A copy of extras (which may be null) with the common parameters added.
     */
    public static Map<String, Object> withCommonParams(Context context, Map<String, Object> extras) {
        Map<String, Object> params = extras == null ? new HashMap<String, Object>() : new HashMap<>(extras);
        params.put("app_version", AppInfoUtils.getVersionName(context));
        params.put("os_version", Build.VERSION.RELEASE);
        return params;
    }
}
