package com.selrotor.booster;

import android.os.Environment;
import android.os.RemoteException;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One file scan of the shared storage by the common junk rules, run by JunkService on its own
 * thread: APK files, temporary and log files, empty files, and whatever lies in cache, temp, log
 * and ad folders. The apps' own folders under Android/data and Android/obb are left to the
 * app-level scans of JunkCleanManager, so no file is counted twice.
 */
public class CacheCleaner implements Runnable {

    /**
     * How CacheCleanManager tells the app side about a scan, on the handler each listener gave.
     */
    public interface CacheCleanListener {

        void onFileFound(int current, int total, HSCommonFileCache cacheFile);

        /**
         * The walk is over; onResult follows.
         */
        void onCompleted();

        /**
         * The files found, grouped by extension and sorted largest first, and their total size.
         */
        void onResult(Map<String, List<HSCommonFileCache>> foundFiles, long totalSize);

        /**
         * 1 cancelled, 3 no readable storage, 4 the scan could not start, 5 the service went away.
         */
        void onError(int error, String message);
    }

    private static final Set<String> JUNK_EXTENSIONS = new HashSet<>(Arrays.asList("tmp", "temp", "log"));
    private static final Set<String> JUNK_FOLDERS = new HashSet<>(Arrays.asList(
            "cache", ".cache", "temp", "tmp", ".tmp", "log", "logs", ".log",
            "ad", "ads", ".ads", "adcache", ".adcache", "splash"));

    private final boolean junkCacheOnly;
    private final Set<String> ignoredPaths = new HashSet<>();
    private final long minFileSize;
    private final CacheCleanServiceInterface listener;
    private volatile boolean cancelled;

    private long totalSize;
    private int current;
    private int total;

    public CacheCleaner(boolean junkCacheOnly, List<String> ignoredPaths, long minFileSize,
            CacheCleanServiceInterface listener) {
        this.junkCacheOnly = junkCacheOnly;
        if (ignoredPaths != null) {
            this.ignoredPaths.addAll(ignoredPaths);
        }
        this.minFileSize = minFileSize;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        try {
            File root = Environment.getExternalStorageDirectory();
            File[] entries = root == null ? null : root.listFiles();
            if (entries == null) {
                listener.onScanError(3, "Storage not readable");
                return;
            }
            File android = new File(root, "Android");
            ignoredPaths.add(new File(android, "data").getPath());
            ignoredPaths.add(new File(android, "obb").getPath());
            // Progress counts the top-level entries, the only total known before the walk.
            total = entries.length;
            for (File entry : entries) {
                if (cancelled) {
                    return;
                }
                current++;
                walk(entry, false);
            }
            if (!cancelled) {
                listener.onFinished();
                listener.onScanCompleted(totalSize);
            }
        } catch (RemoteException e) {
            // The caller is gone; nobody is left to report to.
            Logger3.log("libDevice", "junk scan listener died: " + e);
        }
    }

    private void walk(File file, boolean inJunkFolder) throws RemoteException {
        if (cancelled || ignoredPaths.contains(file.getPath())) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            boolean junkFolder = inJunkFolder || JUNK_FOLDERS.contains(file.getName().toLowerCase(Locale.ENGLISH));
            for (File child : children) {
                walk(child, junkFolder);
            }
        } else if (matches(file, inJunkFolder)) {
            HSCommonFileCache cacheFile = new HSCommonFileCache(file).loadApkInfo();
            totalSize += cacheFile.getFileSize();
            listener.onFileFound(current, total, cacheFile);
        }
    }

    private boolean matches(File file, boolean inJunkFolder) {
        long length = file.length();
        if (length < minFileSize) {
            return false;
        }
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        if ("apk".equals(extension)) {
            return !junkCacheOnly;
        }
        return inJunkFolder || length == 0 || JUNK_EXTENSIONS.contains(extension);
    }
}
