package com.selrotor.booster;

import android.util.Log;

/**
 * Log of the ad framework. Output follows Logger3's switch; isDebug() tells whether this is a
 * debug build, which turns on the framework's test modes and consistency checks.
 */
public class AdLog {
    private static final String TAG = "AcbAds";

    public static boolean isDebug() {
        return Logger3.isDebug();
    }

    public static boolean isDebugEnabled() {
        return Logger3.isDebug();
    }

    public static boolean isEnabled() {
        return Logger3.isEnabled();
    }

    public static void log(String msg) {
        println(Log.DEBUG, TAG, msg);
    }

    public static void log(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void d(String msg) {
        println(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void debug(String msg) {
        println(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        println(Log.INFO, TAG, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void info(String msg) {
        println(Log.INFO, TAG, msg);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void w(String msg) {
        println(Log.WARN, TAG, msg);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void warn(String msg) {
        println(Log.WARN, TAG, msg);
    }

    public static void warnTagged(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void e(String msg) {
        println(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void error(String msg) {
        println(Log.ERROR, TAG, msg);
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void errorTagged(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void logError(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    private static void println(int priority, String tag, String msg) {
        if (isEnabled()) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
