package com.selrotor.booster;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.tormerio.device.permanent.PermanentService;

import java.util.List;

/**
 * State of the keep-alive machinery, set by PermanentStarter.start(): the options, the callback
 * that supplies the foreground notification, and the actions that keep PermanentService (and so
 * its process) running.
 */
public class PermanentKeepAliveManager {
    public static Application application;
    public static PermanentService.Callback permanentCallback;

    public static boolean autoRunStarted;
    public static boolean enableAutoRunKeepAlive;
    public static boolean permanentKeepAliveStartByMain;
    public static boolean permanentOperationSet;
    public static boolean debugMode;
    public static long keepAliveIntervalMs;

    public static boolean proxyGuardByOreoOptimization;
    public static boolean proxyGuardByOreoForceForeground;
    public static boolean proxyGuardByAssistantProcess;
    public static boolean proxyGuardByJobSchedule;
    public static boolean proxyGuardByForegroundActivity;

    /**
     * Null until PermanentStarter.start() has run in this process.
     */
    public static Context getContext() {
        return application;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static String getCurrentProcessName() {
        String name = AppContext2.getProcessName();
        return name == null ? "" : name;
    }

    /**
     * Binds PermanentService (starting its process if needed) and has it put itself in the
     * foreground.
     */
    public static void forceKeepAlive() {
        if (application == null) {
            return;
        }
        PermanentServiceBinder.getInstance().keepAlive();
    }

    public static void keepAliveIfDead() {
        if (application != null && !isServiceRunning()) {
            forceKeepAlive();
        }
    }

    /**
     * Has a running PermanentService show the current notification again (e.g. after the
     * notification toggle was switched).
     */
    public static void refreshNotification() {
        if (application != null && isServiceRunning()) {
            PermanentServiceBinder.getInstance().keepAlive();
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isServiceRunning() {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (PermanentService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
