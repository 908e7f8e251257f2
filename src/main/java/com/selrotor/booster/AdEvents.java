/*
 * Deprecated static event calls that forward to the AutopilotManager singleton: logging puts a
 * possibly null double into a session made for the event key, and flushing flushes a newly created
 * store.
 */
package com.selrotor.booster;

@Deprecated
public class AdEvents {

    @Deprecated
    public static void logEvent(String eventKey, String eventValue) {
        AdEvents.logEventWithValue(eventKey, eventValue, null);
    }

    @Deprecated
    public static void logEventWithValue(String eventKey, String eventValue, Double value) {
        AutopilotManager.getInstance().createSession(eventKey).putDouble(eventValue, value);
    }

    @Deprecated
    public static void flushEvents() {
        AutopilotManager.getInstance().createStore().flush();
    }
}
