package com.selrotor.booster;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Lists the installed apps that the scan options let through, with the space each one takes, for
 * the app manager. The scan runs on a background thread; every registered callback hears its
 * start, each app as it is measured, and the whole list at the end, on the main thread. A callback
 * stays registered for later scans until it is removed.
 */
public class AppScanner {

    /** Passed to onProgressUpdated for an app that has just been measured. */
    private static final int PROGRESS_APP_SCANNED = 0;
    /** Passed to onScanFailed when listing or measuring the apps threw. */
    private static final int ERROR_SCAN_FAILED = 1;

    private static final AppScanner INSTANCE = new AppScanner();

    public interface ScanCallback {
        void onScanStarted();

        void onProgressUpdated(int type, int count, HSAppInfo appInfo);

        void onScanSucceeded(List<HSAppInfo> appList, long totalSize);

        void onScanFailed(int type, String message);
    }

    public interface ScanListener extends ScanCallback {
    }

    private final List<ScanCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // A daemon, so an idle scanner never keeps the process from ending.
            Thread thread = new Thread(runnable, "AppScanner");
            thread.setDaemon(true);
            return thread;
        }
    });
    private HSAppFilter scanOptions;
    private boolean scanning;

    public static AppScanner getInstance() {
        return INSTANCE;
    }

    /**
     * The options apply from the next scan on; a running scan keeps the ones it started with.
     */
    public synchronized void setScanOptions(HSAppFilter options) {
        scanOptions = options;
    }

    /**
     * Registers the listener and starts a scan. While a scan is running no second one starts: the
     * listener is told that a scan has started and hears the rest of the running one.
     */
    public void startScan(ScanListener listener) {
        if (listener != null && !callbacks.contains(listener)) {
            callbacks.add(listener);
        }
        final HSAppFilter options;
        synchronized (this) {
            if (scanning) {
                if (listener != null) {
                    listener.onScanStarted();
                }
                return;
            }
            scanning = true;
            options = scanOptions;
        }
        for (ScanCallback callback : callbacks) {
            callback.onScanStarted();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                scan(options);
            }
        });
    }

    public void removeCallback(ScanCallback callback) {
        callbacks.remove(callback);
    }

    private void scan(HSAppFilter options) {
        Context context = AppContext2.getContext();
        final List<HSAppInfo> result = new ArrayList<>();
        long totalSize = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            for (HSAppInfo app : AppInfoList.getFilteredApps(options)) {
                String packageName = app.getPackageName();
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // Uninstalled while the scan ran.
                    continue;
                }
                long size = getAppSize(context, applicationInfo);
                final HSAppInfo scanned = new HSAppInfo(packageName, size,
                        String.valueOf(applicationInfo.loadLabel(packageManager)));
                result.add(scanned);
                totalSize += size;
                final int count = result.size();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ScanCallback callback : callbacks) {
                            callback.onProgressUpdated(PROGRESS_APP_SCANNED, count, scanned);
                        }
                    }
                });
            }
        } catch (final RuntimeException e) {
            finish();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ScanCallback callback : callbacks) {
                        callback.onScanFailed(ERROR_SCAN_FAILED, e.getMessage());
                    }
                }
            });
            return;
        }
        finish();
        final long total = totalSize;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ScanCallback callback : callbacks) {
                    callback.onScanSucceeded(result, total);
                }
            }
        });
    }

    private synchronized void finish() {
        scanning = false;
    }

    /**
     * From Android O the full size (app, data and cache) can be read only with usage access;
     * without it, and before O, the size of the installed APK is used.
     */
    private static long getAppSize(Context context, ApplicationInfo applicationInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PermissionHelper.hasUsageStatsPermission()) {
            long size = queryStorageStats(context, applicationInfo);
            if (size >= 0) {
                return size;
            }
        }
        return applicationInfo.sourceDir == null ? 0 : new File(applicationInfo.sourceDir).length();
    }

    /**
     * Returns -1 when the system cannot tell.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static long queryStorageStats(Context context, ApplicationInfo applicationInfo) {
        StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        if (statsManager == null) {
            return -1;
        }
        try {
            StorageStats stats = statsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT,
                    applicationInfo.packageName, Process.myUserHandle());
            return stats.getAppBytes() + stats.getDataBytes() + stats.getCacheBytes();
        } catch (Exception e) {
            return -1;
        }
    }
}
