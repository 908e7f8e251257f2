/*
 * Static facade that forwards each event, with no attributes, varargs key-value pairs or a map, to
 * EventTracker.
 */
package com.selrotor.booster;

import java.util.Map;

public class EventLogger {

	public static void logEvent(String eventId) {
		EventTracker.logEvent(eventId);
	}

	public static void logEvent(String eventId, String... keyAndValue) {
		EventTracker.logEvent(eventId, keyAndValue);
	}

	public static void logEvent(String eventId, Map<String, String> attributes) {
		EventTracker.logEvent(eventId, attributes);
	}
}
