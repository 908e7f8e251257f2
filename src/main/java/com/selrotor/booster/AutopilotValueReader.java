/*
 * Reads string and double values from a fresh AutopilotManager session for the given name,
 * wrapping each read in its own Firebase Performance trace so the time spent is recorded.
 */
package com.selrotor.booster;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

/**
 * Reads AutoPilot values while timing each read with a Firebase Performance trace.
 */
public class AutopilotValueReader {
    public static String getString(String name, String key, String defValue) {
        // A new trace is built on every call, and stopping it in finally ends the timing even when
        // the read throws.
        Trace trace = FirebasePerformance.getInstance().newTrace("autopilot_get_string");
        trace.start();
        try {
            return AutopilotManager.getInstance().createSession(name).getString(key, defValue);
        } finally {
            trace.stop();
        }
    }

    public static double getDouble(String name, String key, double defValue) {
        Trace trace = FirebasePerformance.getInstance().newTrace("autopilot_get_double");
        trace.start();
        try {
            return AutopilotManager.getInstance().createSession(name).getDouble(key, defValue);
        } finally {
            trace.stop();
        }
    }
}
