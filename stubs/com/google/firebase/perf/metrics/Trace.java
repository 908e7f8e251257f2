// Stand-in for Firebase Performance's Trace (com.google.firebase.perf.metrics.Trace): measures the
// time between start and stop and writes it to the log instead of uploading it.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/**
 * One named timing, logged under the tag "FirebasePerf" when stopped.
 */
public class Trace {
    private final String name;
    private long startTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    /** A trace stopped without a start records nothing, as in the real SDK. */
    public void stop() {
        if (startTime >= 0) {
            Log.v("FirebasePerf", name + " took " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            startTime = -1;
        }
    }
}
