/*
 * Writes a debug log line, then sends an Analytics event that carries one string parameter built
 * from the given key and value.
 */
package com.selrotor.booster;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventLogger {
    public static void logEvent(final String event, final String key, final String value) {
        Logger3.log("FirebaseLogEventUtils", "logFirebaseEvent, event = "+event+", key = "+key+", value = "+value);

        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        FirebaseAnalytics.getInstance(AppContext2.getContext()).logEvent(event, bundle);
    }
}
