package com.selrotor.booster;

import android.os.Build;
import android.os.Trace;

/**
 * Marks sections of the ad code in the system trace (systrace), so that slow steps of the ad start
 * and of adapter loads show up there. Sections nest and end in reverse order, on the same thread.
 */
public class TraceUtils {
    private static final int MAX_NAME = 127;

    public static void begin(String name) {
        if (Build.VERSION.SDK_INT >= 18) {
            Trace.beginSection(name.length() > MAX_NAME ? name.substring(0, MAX_NAME) : name);
        }
    }

    public static void end() {
        if (Build.VERSION.SDK_INT >= 18) {
            Trace.endSection();
        }
    }

    public static void beginSection(String name) {
        begin(name);
    }

    public static void endSection() {
        end();
    }
}
