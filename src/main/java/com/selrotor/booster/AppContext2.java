package com.selrotor.booster;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Base Application of every process. It keeps the application context for static access, knows
 * the name of the process it runs in, starts the session framework and the autopilot client, and
 * tells init listeners the first session id once a session has started.
 */
public abstract class AppContext2 extends Application {
    /**
     * True when the installed app is debuggable; set before any provider or component is created.
     */
    public static boolean debugMode;

    private static AppContext2 application;
    private static String cmdlineProcessName;

    private static final List<AppInitHooks.Listener> initListeners = new ArrayList<>();
    private static String initSessionId;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        application = this;
        ApplicationInfo info = base.getApplicationInfo();
        debugMode = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every process observes sessions and reads autopilot topics; the sessions themselves are
        // started and ended by the activities, which live in the main process, and reach the other
        // processes as broadcasts and provider notifications.
        SessionManager2.getInstance().init(this);
        AutopilotBridge.enableManualSession(this);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyInit(String.valueOf(intent.getIntExtra("hs.app.session.SESSION_ID", 0)));
            }
        }, new IntentFilter("hs.app.session.SESSION_START"));
    }

    /**
     * Name of the asset that holds this app's bundled remote-config defaults.
     */
    public abstract String getConfigFileName();

    /**
     * Topic listeners are set up only in the app's two working processes, main and :work.
     */
    protected boolean isProcessSafe() {
        String process = getProcessName();
        return TextUtils.equals(process, getPackageName()) || TextUtils.equals(process, getPackageName() + ":work");
    }

    public static Context getContext() {
        return application;
    }

    public static Application getAppContext() {
        return application;
    }

    /**
     * Name of the current process, e.g. the package name or "package:work". Usable before
     * attachBaseContext, since the native-daemon check runs that early.
     */
    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        if (cmdlineProcessName == null) {
            cmdlineProcessName = readCmdline();
        }
        return cmdlineProcessName;
    }

    private static String readCmdline() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/cmdline")));
            String line = reader.readLine();
            return line == null ? "" : line.trim().replace("\u0000", "");
        } catch (Exception e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The listener runs at once when a session has already started in this process, otherwise
     * with the id of the first session that starts.
     */
    public static void addInitListener(AppInitHooks.Listener listener) {
        String sid;
        synchronized (initListeners) {
            sid = initSessionId;
            if (sid == null) {
                initListeners.add(listener);
                return;
            }
        }
        listener.onInit(sid);
    }

    private static void notifyInit(String sid) {
        List<AppInitHooks.Listener> pending;
        synchronized (initListeners) {
            if (initSessionId != null) {
                return;
            }
            initSessionId = sid;
            pending = new ArrayList<>(initListeners);
            initListeners.clear();
        }
        for (AppInitHooks.Listener listener : pending) {
            listener.onInit(sid);
        }
    }
}
