package com.selrotor.booster;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics of the ad framework. Every event goes to the callback the app set on AdsManager2
 * (which forwards it to the app's analytics); with no callback set, events are only logged. An
 * event may carry a count, such as the number of ads asked for or delivered.
 */
public class AdAnalytics {

    public static void logEvent(String name, Map<String, String> params, int count) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        bundle.putInt("count", count);
        send(name, bundle);
    }

    public static void logEvent(String name, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        send(name, bundle);
    }

    /** An event tagged with the ad type it concerns, such as "nativead". */
    public static void logAdTypeEvent(String event, String typeKey) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_type", typeKey);
        bundle.putString("placement_name", event);
        send("ad_chance", bundle);
    }

    public static void logAdTypeWarning(String message, String typeKey) {
        AdLog.w("AdAnalytics", typeKey + ": " + message);
    }

    public static void logInfo(String message) {
        AdLog.i("AdAnalytics", message);
    }

    /** The parameters every adapter event carries: which vendor, placement and ad type. */
    public static Map<String, String> buildParams(AdConfig3 config) {
        Map<String, String> params = new HashMap<>();
        if (config != null) {
            params.put("vendor", config.getVendorName());
            params.put("placement_name", config.getPlacementName());
            params.put("ad_type", config.getAdType() == null ? "" : config.getAdType().getTypeKey());
        }
        return params;
    }

    public static Map<String, String> createParams(AdConfig3 config) {
        return buildParams(config);
    }

    public static void track(String name, Map<String, String> params, int count) {
        logEvent(name, params, count);
    }

    /**
     * Load times are reported in ranges so they can be counted: under 1 s, 1-3 s, 3-5 s, 5-10 s,
     * 10-30 s and 30 s or more.
     */
    public static String formatElapsedTime(long millis) {
        if (millis < 0) {
            return "invalid_time";
        } else if (millis < 1000) {
            return "0-1s";
        } else if (millis < 3000) {
            return "1-3s";
        } else if (millis < 5000) {
            return "3-5s";
        } else if (millis < 10000) {
            return "5-10s";
        } else if (millis < 30000) {
            return "10-30s";
        }
        return "30s+";
    }

    public static String formatElapsed(long millis) {
        return formatElapsedTime(millis);
    }

    private static void send(String name, Bundle params) {
        AdLog.d("AdAnalytics", name + " " + params);
        AdsManager2.EventCallback callback = AdsManager2.eventCallback;
        if (callback != null) {
            callback.onEvent(name, params);
        }
    }
}
