package com.selrotor.booster;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Finds the apps that are running or were used lately, with the memory their processes hold, and
 * stops the ones it is asked to stop (ActivityManager.killBackgroundProcesses). The apps the user
 * keeps (the boost ignore list) and the apps ProtectedAppFilter protects are never listed, and the
 * ignore list is never stopped. Scans and stops run on a worker thread; callbacks come on the main
 * thread.
 */
public class AppMemoryManager {

    /**
     * Results of a scan, a clean or a memory check. onProgressUpdated comes once per listed app.
     */
    public interface MemoryCallback {
        void onStarted();

        void onProgressUpdated(int progress, int max, HSAppMemory appMemory);

        void onSucceeded(List<HSAppMemory> appMemories, long size);

        void onFailed(int errorCode, String errorMessage);
    }

    static final int ERROR_FAILED = 2;
    /**
     * Nothing was left to stop; the callers still count the memory as cleaned.
     */
    static final int ERROR_NOTHING_TO_CLEAN = 3;

    /**
     * Apps used within this time are likely still cached in memory, so they count as running.
     */
    private static final long RECENT_USE_MILLIS = 4 * 60 * 60 * 1000L;

    private static final AppMemoryManager INSTANCE = new AppMemoryManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AppMemoryManager");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Hear every scan until they are unregistered. */
    private final List<MemoryCallback> callbacks = new CopyOnWriteArrayList<>();
    /** Hear only the scan they were passed to. */
    private final List<MemoryCallback> scanCallbacks = new CopyOnWriteArrayList<>();
    private HSAppFilter scanFilter = new HSAppFilter();
    private boolean scanning;

    public static AppMemoryManager getInstance() {
        return INSTANCE;
    }

    /**
     * Used by the scans started without a filter of their own.
     */
    public synchronized void setScanFilter(HSAppFilter filter) {
        scanFilter = filter != null ? filter : new HSAppFilter();
    }

    public void registerCallback(MemoryCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(MemoryCallback callback) {
        callbacks.remove(callback);
        scanCallbacks.remove(callback);
    }

    /**
     * Scans with the filter set last; the callback hears this scan only.
     */
    public void startScan(MemoryCallback callback) {
        HSAppFilter filter;
        synchronized (this) {
            filter = scanFilter;
        }
        if (callback != null) {
            scanCallbacks.add(callback);
        }
        startScan(filter);
    }

    /**
     * Scans with the filter; the registered callbacks hear it. While a scan runs no second one
     * starts: its listeners hear the running one.
     */
    public void startScan(final HSAppFilter filter) {
        synchronized (this) {
            if (scanning) {
                return;
            }
            scanning = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MemoryCallback callback : listeners()) {
                    callback.onStarted();
                }
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<HSAppMemory> apps = null;
                String error = null;
                try {
                    apps = scanApps(filter);
                } catch (RuntimeException e) {
                    error = String.valueOf(e.getMessage());
                }
                final List<HSAppMemory> result = apps;
                final String errorMessage = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<MemoryCallback> listeners = listeners();
                        scanCallbacks.clear();
                        synchronized (AppMemoryManager.this) {
                            scanning = false;
                        }
                        deliver(listeners, result, errorMessage);
                    }
                });
            }
        });
    }

    /**
     * A scan of the memory the user's running apps hold, for the callback alone, so that a check
     * from the background does not reach the screens listening to the scans.
     */
    public void getMemoryUsed(final MemoryCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<HSAppMemory> apps = null;
                String error = null;
                try {
                    apps = scanApps(new HSAppFilter());
                } catch (RuntimeException e) {
                    error = String.valueOf(e.getMessage());
                }
                final List<HSAppMemory> result = apps;
                final String errorMessage = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<MemoryCallback> listeners = new ArrayList<>();
                        listeners.add(callback);
                        deliver(listeners, result, errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Stops the apps and reports the memory freed: what the scan measured for them, or, where it
     * could measure nothing, how much the available memory grew.
     */
    public void startClean(final List<HSAppMemory> apps, final MemoryCallback callback) {
        final List<HSAppMemory> targets = new ArrayList<>(apps);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStarted();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<HSAppMemory> stopped = new ArrayList<>();
                final long freed = stopApps(targets, stopped);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stopped.isEmpty()) {
                            callback.onFailed(ERROR_NOTHING_TO_CLEAN, "No app to stop");
                            return;
                        }
                        for (int i = 0; i < stopped.size(); i++) {
                            callback.onProgressUpdated(i + 1, stopped.size(), stopped.get(i));
                        }
                        callback.onSucceeded(stopped, freed);
                    }
                });
            }
        });
    }

    private List<MemoryCallback> listeners() {
        List<MemoryCallback> listeners = new ArrayList<>(callbacks);
        for (MemoryCallback callback : scanCallbacks) {
            if (!listeners.contains(callback)) {
                listeners.add(callback);
            }
        }
        return listeners;
    }

    private static void deliver(List<MemoryCallback> listeners, List<HSAppMemory> apps, String errorMessage) {
        if (apps == null) {
            for (MemoryCallback callback : listeners) {
                callback.onFailed(ERROR_FAILED, errorMessage);
            }
            return;
        }
        long total = 0;
        for (HSAppMemory app : apps) {
            total += app.getSize();
        }
        for (MemoryCallback callback : listeners) {
            for (int i = 0; i < apps.size(); i++) {
                callback.onProgressUpdated(i + 1, apps.size(), apps.get(i));
            }
            callback.onSucceeded(new ArrayList<>(apps), total);
        }
    }

    /**
     * The installed apps the filter lets through that run a process or a service, or were used
     * lately, without the ones the user keeps or ProtectedAppFilter protects.
     */
    List<HSAppMemory> scanApps(HSAppFilter filter) {
        Context context = AppContext2.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Map<String, Long> memoryByPackage = new HashMap<>();
        Map<String, List<ComponentName>> servicesByPackage = new HashMap<>();

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                long pss = processMemory(activityManager, process.pid);
                if (process.pkgList == null) {
                    continue;
                }
                for (String packageName : process.pkgList) {
                    Long known = memoryByPackage.get(packageName);
                    memoryByPackage.put(packageName, (known == null ? 0 : known) + pss);
                }
            }
        }
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                String packageName = service.service.getPackageName();
                if (!memoryByPackage.containsKey(packageName)) {
                    memoryByPackage.put(packageName, processMemory(activityManager, service.pid));
                }
                List<ComponentName> components = servicesByPackage.get(packageName);
                if (components == null) {
                    components = new ArrayList<>();
                    servicesByPackage.put(packageName, components);
                }
                components.add(service.service);
            }
        }
        // From Android 5.1 other apps' processes are hidden; the apps used lately stand for them.
        for (String packageName : recentlyUsedPackages(context)) {
            if (!memoryByPackage.containsKey(packageName)) {
                memoryByPackage.put(packageName, 0L);
            }
        }

        List<String> ignoreList = MemoryBoostProvider.getBoostIgnoreList(context);
        ProtectedAppFilter protectedAppFilter = new ProtectedAppFilter();
        List<HSAppMemory> result = new ArrayList<>();
        for (HSAppMemory app : AppInfoProvider.getAppInfoList(HSAppMemory.class, filter)) {
            String packageName = app.getPackageName();
            Long memory = memoryByPackage.get(packageName);
            if (memory == null || ignoreList.contains(packageName) || protectedAppFilter.isProtected(app)) {
                continue;
            }
            app.setMemorySize(memory);
            List<ComponentName> components = servicesByPackage.get(packageName);
            if (components != null) {
                app.componentNames.addAll(components);
            }
            result.add(app);
        }
        return result;
    }

    /**
     * Stops each app but this one and those the user keeps, adding the stopped ones to stopped.
     */
    long stopApps(List<HSAppMemory> apps, List<HSAppMemory> stopped) {
        Context context = AppContext2.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<String> ignoreList = MemoryBoostProvider.getBoostIgnoreList(context);
        long availableBefore = MemoryUtils.queryAvailableMemory();
        long measured = 0;
        for (HSAppMemory app : apps) {
            String packageName = app.getPackageName();
            if (packageName.equals(context.getPackageName()) || ignoreList.contains(packageName)) {
                continue;
            }
            activityManager.killBackgroundProcesses(packageName);
            stopped.add(app);
            measured += Math.max(app.getSize(), 0);
        }
        if (measured > 0) {
            return measured;
        }
        return Math.max(MemoryUtils.queryAvailableMemory() - availableBefore, 0);
    }

    /**
     * Bytes of the process's proportional set size; 0 when the system does not tell.
     */
    private static long processMemory(ActivityManager activityManager, int pid) {
        if (pid <= 0) {
            return 0;
        }
        try {
            Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[]{pid});
            if (infos != null && infos.length > 0 && infos[0] != null) {
                return infos[0].getTotalPss() * 1024L;
            }
        } catch (RuntimeException e) {
            // Some systems refuse the query for other apps' processes.
            Logger3.log("AppMemoryManager", "getProcessMemoryInfo: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Empty before Android 5.1 or without usage access.
     */
    private static List<String> recentlyUsedPackages(Context context) {
        List<String> packages = new ArrayList<>();
        if (Build.VERSION.SDK_INT < 22) {
            return packages;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null || appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) != AppOpsManager.MODE_ALLOWED) {
            return packages;
        }
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return packages;
        }
        long now = System.currentTimeMillis();
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - RECENT_USE_MILLIS, now);
        if (stats == null) {
            return packages;
        }
        for (UsageStats usage : stats) {
            if (now - usage.getLastTimeUsed() <= RECENT_USE_MILLIS && !packages.contains(usage.getPackageName())) {
                packages.add(usage.getPackageName());
            }
        }
        return packages;
    }
}
