package com.selrotor.booster;

import android.util.Log;

/**
 * Debug-build log of the game center and the event store. log() joins its message parts with a
 * space.
 */
public class DebugLogger {
    private static final String TAG = "DebugLogger";

    public static void log(String tag, String... parts) {
        if (!Logger3.isDebug()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        Log.d(tag, sb.toString());
    }

    public static void d(String tag, String msg) {
        if (Logger3.isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String msg) {
        d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (Logger3.isDebug()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
