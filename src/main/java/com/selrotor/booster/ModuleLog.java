package com.selrotor.booster;

import android.util.Log;

/**
 * Log of the ad modules. Follows Logger3's output switch; isDebugEnabled() is for the extra
 * consistency checks the adapters make in debug builds only.
 */
public class ModuleLog {
    private static final String TAG = "AcbAds";

    public static boolean isEnabled() {
        return Logger3.isEnabled();
    }

    public static boolean isDebugEnabled() {
        return Logger3.isDebug();
    }

    public static void log(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void debug(String msg) {
        println(Log.DEBUG, TAG, msg);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void error(String msg) {
        println(Log.ERROR, TAG, msg);
    }

    private static void println(int priority, String tag, String msg) {
        if (isEnabled()) {
            Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
        }
    }
}
