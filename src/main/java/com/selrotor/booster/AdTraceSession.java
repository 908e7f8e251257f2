package com.selrotor.booster;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Times the steps of ad loading (SDK init, adapter requests, the manager's own init). A step is
 * begun under a name, optionally tagged with one attribute such as the vendor, and gets an id; ending
 * that id logs how long the step took. Ending an unknown or null id does nothing, so a callback that
 * fires twice cannot log a step twice.
 */
public class AdTraceSession {
    private static final AtomicLong NEXT_ID = new AtomicLong();
    private static final Map<String, Step> RUNNING = new ConcurrentHashMap<>();

    private static class Step {
        final String label;
        final long startMillis;

        Step(String label, long startMillis) {
            this.label = label;
            this.startMillis = startMillis;
        }
    }

    public static String begin(String name) {
        return open(name, null, null);
    }

    public static String begin(String name, String key, String value) {
        return open(name, key, value);
    }

    public static String start(String name, String key, String value) {
        return open(name, key, value);
    }

    public static String beginEvent(String name, String key, String value) {
        return open(name, key, value);
    }

    public static String beginTrace(String name) {
        return open(name, null, null);
    }

    public static String beginTrace(String name, String key, String value) {
        return open(name, key, value);
    }

    public static String startTrace(String name, String key, String value) {
        return open(name, key, value);
    }

    public static String startSession(String name, String key, String value) {
        return open(name, key, value);
    }

    public static void end(String id) {
        close(id);
    }

    public static void endEvent(String id) {
        close(id);
    }

    public static void endTrace(String id) {
        close(id);
    }

    public static void endSession(String id) {
        close(id);
    }

    public static void stop(String id) {
        close(id);
    }

    public static void stopTrace(String id) {
        close(id);
    }

    private static String open(String name, String key, String value) {
        String id = name + "#" + NEXT_ID.incrementAndGet();
        String label = key == null ? name : name + "(" + key + "=" + value + ")";
        RUNNING.put(id, new Step(label, SystemClock.elapsedRealtime()));
        return id;
    }

    private static void close(String id) {
        if (id == null) {
            return;
        }
        Step step = RUNNING.remove(id);
        if (step != null) {
            AdLog.d("AdTrace", step.label + " took " + (SystemClock.elapsedRealtime() - step.startMillis) + " ms");
        }
    }
}
