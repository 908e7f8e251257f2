package com.selrotor.booster;

import android.util.Log;

/**
 * The app's log: writes to logcat when the app is debuggable or SdkSwitch has turned output on.
 * isDebug() tells only whether this is a debug build, for checks that must never run in release.
 */
public class Logger3 {
    private static final String DEFAULT_TAG = "Booster";

    public static boolean isDebug() {
        return AppContext2.debugMode;
    }

    public static boolean isDebugging() {
        return AppContext2.debugMode;
    }

    public static boolean isEnabled() {
        return AppContext2.debugMode || SdkSwitch.isEnabled();
    }

    public static void log(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void log(String msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void d(String msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void debug(String msg) {
        println(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void logDebug(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void logMessage(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void logDetail(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void i(String msg) {
        println(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void info(String msg) {
        println(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void warn(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void warn(String msg) {
        println(Log.WARN, DEFAULT_TAG, msg);
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void error(String msg) {
        println(Log.ERROR, DEFAULT_TAG, msg);
    }

    private static void println(int priority, String tag, String msg) {
        if (isEnabled()) {
            Log.println(priority, tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
        }
    }
}
