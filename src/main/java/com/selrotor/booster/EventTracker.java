package com.selrotor.booster;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * The app's analytics events. An event has a name and optional string parameters, given either as
 * alternating key, value arguments or as a map; each one goes to Firebase Analytics.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public static void logEvent(String eventId) {
        send(eventId, new Bundle());
    }

    /**
     * A trailing key without a value is dropped.
     */
    public static void logEvent(String eventId, String... keyAndValue) {
        Bundle params = new Bundle();
        if (keyAndValue != null) {
            for (int i = 0; i + 1 < keyAndValue.length; i += 2) {
                params.putString(keyAndValue[i], keyAndValue[i + 1]);
            }
        }
        send(eventId, params);
    }

    public static void logEvent(String eventId, Map<String, String> attributes) {
        Bundle params = new Bundle();
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        send(eventId, params);
    }

    public static void trackEvent(String eventId, String... keyAndValue) {
        logEvent(eventId, keyAndValue);
    }

    public static void track(String eventId, String... keyAndValue) {
        logEvent(eventId, keyAndValue);
    }

    private static void send(String eventId, Bundle params) {
        Logger3.log(TAG, eventId + " " + params);
        Context context = AppContext2.getContext();
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent(eventId, params);
        }
    }
}
