package com.selrotor.booster;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the game center's events (see EventTracker2) to the app's analytics, marked with the
 * feast's cpid and cid.
 */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    private EventReporter() {
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(int cpid, int cid, String event, String category, Map<String, Object> params) {
        Map<String, String> attributes = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                attributes.put(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        attributes.put("cpid", String.valueOf(cpid));
        attributes.put("cid", String.valueOf(cid));
        if (category != null) {
            attributes.put("category", category);
        }
        EventLogger.logEvent(event, attributes);
    }
}
