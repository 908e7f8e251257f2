// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.FirebasePerformance): a
// plain stand-in whose traces time themselves locally and report nothing.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/**
 * Hands out named traces.
 */
public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
