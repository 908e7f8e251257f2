package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Process-level helpers: which process this is, the session state as seen from any process,
 * system properties, and the activities that must not count as app use.
 */
public class ProcessUtils {
    private static volatile Boolean sessionActive;

    /**
     * Activities that only keep the app alive or guide the user through system settings; they are
     * left out of session counting.
     */
    public static void logEvent(String... activityClassNames) {
        SessionManager2.getInstance().registerBlacklist(activityClassNames);
    }

    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(AppContext2.getProcessName(), context.getPackageName());
    }

    /**
     * Id (running count) of the current or last session; the same in every process.
     */
    public static int getSessionId() {
        return HyperStore.openNamedStore("framework_session").getInt("hs.app.session.total_session_count", 0);
    }

    /**
     * Whether the user is in the app now. Outside the main process this follows the session
     * broadcasts from the first call on.
     */
    public static boolean isSessionActive() {
        if (isMainProcess(AppContext2.getContext())) {
            return SessionManager2.getInstance().isSessionStarted();
        }
        if (sessionActive == null) {
            synchronized (ProcessUtils.class) {
                if (sessionActive == null) {
                    sessionActive = false;
                    Context context = AppContext2.getContext();
                    IntentFilter filter = new IntentFilter("hs.app.session.SESSION_START");
                    filter.addAction("hs.app.session.SESSION_END");
                    context.registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context c, Intent intent) {
                            sessionActive = "hs.app.session.SESSION_START".equals(intent.getAction());
                        }
                    }, filter, SessionPermissions.getPermission(context), null);
                }
            }
        }
        return sessionActive;
    }

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void runOnThread(Runnable runnable, String name) {
        new Thread(runnable, name).start();
    }
}
