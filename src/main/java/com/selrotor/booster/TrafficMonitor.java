package com.selrotor.booster;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Measures which apps use the network and how fast: it keeps the installed apps that may use the
 * network with their byte counters at a start point (the session start), and on request reports
 * each app's bytes per second since then, with the sum, to its listener on the main thread.
 */
public class TrafficMonitor {
    /** The shortest window a speed is measured over; a fresher start point is waited out. */
    private static final long MIN_WINDOW_MILLIS = 1000;

    public interface TrafficCallback {
        void onWifiUsageReady(List<AppTraffic> wifiUsage, long totalSpeed);
    }

    private static final TrafficMonitor INSTANCE = new TrafficMonitor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TrafficCallback listener;
    /** Packages by uid, and each uid's bytes at the start point. */
    private Map<Integer, List<String>> packagesByUid;
    private Map<Integer, Long> startBytes;
    private long startTime;

    public static TrafficMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(TrafficCallback listener) {
        this.listener = listener;
    }

    /**
     * Lists the network apps and takes the start point, off the main thread.
     */
    public void loadInstalledApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                takeStartPoint();
            }
        }, "TrafficMonitor").start();
    }

    /**
     * Measures off the main thread and reports to the listener set at that time.
     */
    public void reportWifiUsage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<Integer, List<String>> apps;
                Map<Integer, Long> start;
                long since;
                synchronized (TrafficMonitor.this) {
                    if (packagesByUid == null) {
                        takeStartPoint();
                    }
                    apps = packagesByUid;
                    start = startBytes;
                    since = startTime;
                }
                long waited = SystemClock.elapsedRealtime() - since;
                if (waited < MIN_WINDOW_MILLIS) {
                    SystemClock.sleep(MIN_WINDOW_MILLIS - waited);
                }
                long seconds = Math.max(1, (SystemClock.elapsedRealtime() - since) / 1000);
                final List<AppTraffic> usage = new ArrayList<>();
                long total = 0;
                for (Map.Entry<Integer, List<String>> app : apps.entrySet()) {
                    long used = uidBytes(app.getKey()) - start.get(app.getKey());
                    if (used <= 0) {
                        continue;
                    }
                    long speed = used / seconds;
                    total += speed;
                    for (String packageName : app.getValue()) {
                        usage.add(new AppTraffic(packageName, speed));
                    }
                }
                final long totalSpeed = total;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TrafficCallback callback;
                        synchronized (TrafficMonitor.this) {
                            callback = listener;
                        }
                        if (callback != null) {
                            callback.onWifiUsageReady(usage, totalSpeed);
                        }
                    }
                });
            }
        }, "TrafficMonitor").start();
    }

    private synchronized void takeStartPoint() {
        Context context = AppContext2.getContext();
        PackageManager packageManager = context.getPackageManager();
        Map<Integer, List<String>> apps = new HashMap<>();
        for (PackageInfo info : packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (info.applicationInfo == null || info.packageName.equals(context.getPackageName())
                    || info.requestedPermissions == null
                    || !Arrays.asList(info.requestedPermissions).contains(Manifest.permission.INTERNET)) {
                continue;
            }
            int uid = info.applicationInfo.uid;
            List<String> packages = apps.get(uid);
            if (packages == null) {
                packages = new ArrayList<>();
                apps.put(uid, packages);
            }
            packages.add(info.packageName);
        }
        Map<Integer, Long> bytes = new HashMap<>();
        for (Integer uid : apps.keySet()) {
            bytes.put(uid, uidBytes(uid));
        }
        packagesByUid = apps;
        startBytes = bytes;
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Bytes received and sent by the uid since boot; 0 where the system does not count them.
     */
    private static long uidBytes(int uid) {
        return Math.max(TrafficStats.getUidRxBytes(uid), 0) + Math.max(TrafficStats.getUidTxBytes(uid), 0);
    }
}
