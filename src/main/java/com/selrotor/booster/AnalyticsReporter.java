package com.selrotor.booster;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports adapter request outcomes with their details (waterfall id, ad count, the ads' infos) as
 * one JSON value, next to the usual event parameters.
 */
public class AnalyticsReporter {
    private static final AnalyticsReporter INSTANCE = new AnalyticsReporter();

    public static AnalyticsReporter getInstance() {
        return INSTANCE;
    }

    public void report(String name, Map<String, String> params, JsonObject detail) {
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        if (detail != null) {
            all.put("detail", detail.toString());
        }
        AdAnalytics.logEvent(name, all, 1);
    }
}
