package com.selrotor.booster;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Measures the cache folders of the installed apps on the shared storage (Android/data/[package]/
 * cache), largest first. Apps with an empty cache are left out, and so is this app.
 */
public class AppCacheScanner {

    private static final AppCacheScanner INSTANCE = new AppCacheScanner();

    public interface ScanListener {
        void onSucceeded(List<HSAppSysCache> resultList, long totalJunk);

        void onFailed(int errorCode, String failMsg);
    }

    public static AppCacheScanner getInstance() {
        return INSTANCE;
    }

    /**
     * Scans on a thread of its own; the listener is called on that thread.
     */
    public void startScan(final ScanListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    listener.onFailed(3, "Storage not mounted");
                    return;
                }
                List<HSAppSysCache> caches = scan();
                long total = 0;
                for (HSAppSysCache cache : caches) {
                    total += cache.getSize();
                }
                listener.onSucceeded(caches, total);
            }
        }, "AppCacheScan").start();
    }

    /**
     * The scan itself, on the caller's thread.
     */
    List<HSAppSysCache> scan() {
        Context context = AppContextHolder.getContext();
        PackageManager pm = context.getPackageManager();
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        List<HSAppSysCache> caches = new ArrayList<>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (app.packageName.equals(context.getPackageName())) {
                continue;
            }
            File cacheDir = new File(new File(dataDir, app.packageName), "cache");
            long size = JunkCleanUtils.sizeOf(cacheDir);
            if (size > 0) {
                caches.add(new HSAppSysCache(app.packageName, String.valueOf(pm.getApplicationLabel(app)),
                        size, cacheDir.getPath()));
            }
        }
        Collections.sort(caches, new Comparator<HSAppSysCache>() {
            @Override
            public int compare(HSAppSysCache a, HSAppSysCache b) {
                return Long.compare(b.getSize(), a.getSize());
            }
        });
        return caches;
    }
}
