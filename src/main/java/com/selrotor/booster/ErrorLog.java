package com.selrotor.booster;

import android.content.Context;
import android.util.Log;

import net.vallara.autopilot.utils.WarningAlertActivity;

/**
 * Diagnostics of the autopilot. Info and debug lines print only while debugEnabled or
 * verboseEnabled is on (Logger2.setEnabled turns both on); warnings and errors always print, and in
 * debuggable builds the errors a developer must fix (bad config, misuse) also pop up a warning
 * screen.
 */
public class ErrorLog {
    private static final String TAG = "Autopilot";

    public static boolean debugEnabled = false;
    public static boolean verboseEnabled = false;

    public static void log(String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(Context context, String msg) {
        log(msg);
    }

    public static void logInfo(String msg) {
        if (debugEnabled || verboseEnabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logDebug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logEvent(String event) {
        logInfo("event: " + event);
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(Context context, String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(Context context, String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void logWarning(Context context, String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void reportWarning(Context context, String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void record(Context context, String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void report(Context context, String msg) {
        Log.e(TAG, String.valueOf(msg));
        alertInDebug(context, msg);
    }

    public static void reportError(Context context, String msg) {
        Log.e(TAG, String.valueOf(msg));
        alertInDebug(context, msg);
    }

    public static void error(Context context, String msg) {
        Log.e(TAG, String.valueOf(msg));
        alertInDebug(context, msg);
    }

    public static void showAssertError(Context context, String msg) {
        alertInDebug(context, msg);
    }

    private static void alertInDebug(Context context, String msg) {
        if (context != null && CommonUtils.isDebuggable(context)) {
            WarningAlertActivity.show(context, msg);
        }
    }
}
