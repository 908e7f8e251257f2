package com.selrotor.booster;

import java.util.Map;

/**
 * Instance-style entry to EventTracker for events whose parameters come as a map.
 */
public class EventTracker3 {
    private static final EventTracker3 INSTANCE = new EventTracker3();

    private EventTracker3() {
    }

    public static EventTracker3 getInstance() {
        return INSTANCE;
    }

    public void logEvent(String eventId, Map<String, String> attributes) {
        EventTracker.logEvent(eventId, attributes);
    }
}
