/*
 * A static logging front end that forwards debug, warning and error messages to android Log only
 * while output is enabled. Output is off until setEnabled(true) is called.
 */
package com.selrotor.booster;

import android.util.Log;

/**
 * Low-overhead logging class and mechanism.
 */
public class Logger2 {
    /**
     * volatile so a change made on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean sOutput = false;

    public static void logDebug(String tag, String message) {
        println(Log.DEBUG, tag, message);
    }

    public static void logWarning(String tag, String message) {
        println(Log.WARN, tag, message);
    }

    public static void logError(String tag, String message) {
        println(Log.ERROR, tag, message);
    }

    public static void logDebug(String message) {
        println(Log.DEBUG, null, message);
    }

    public static void logError(String message) {
        println(Log.ERROR, null, message);
    }

    public static void setEnabled(boolean logOn) {
        sOutput = logOn;
        ErrorLog.debugEnabled = true;
        ErrorLog.verboseEnabled = true;
    }

    public static boolean isEnabled() {
        return sOutput;
    }

    private static void println(int priority, String tag, String msg) {
        // When output is disabled the caller still builds the message string; only the Log call is
        // skipped.
        if (sOutput) {
            Log.println(priority, tag, msg);
        }
    }

}
