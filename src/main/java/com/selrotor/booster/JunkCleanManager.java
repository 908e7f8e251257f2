package com.selrotor.booster;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the junk scan and tells its listeners how far it got and what it found. Four stages run at
 * once: the installed apps' caches (AppCacheScanner), the folders of uninstalled apps and the log,
 * temporary and ad folders of installed apps (a walk of Android/data and Android/obb), and the
 * junk files of the shared storage (JunkService through CacheCleanManager, plus the path rules).
 * A listener that registers while no scan runs starts a new one; one that registers during a scan
 * joins it. All listener calls come on the main thread.
 */
public class JunkCleanManager {

    /** A stage's share of the progress; a stage whose state reached it is done. */
    static final int STAGE_DONE = 25;

    private static final long PROGRESS_INTERVAL_MILLIS = 200;

    /** Folders of the shared storage that only hold junk the system leaves. */
    private static final String[] PATH_RULES = {
            "LOST.DIR", "DCIM/.thumbnails", "Pictures/.thumbnails", "Movies/.thumbnails", "Music/.thumbnails"};

    /** Folder names inside an app's folder that hold junk, and the kind of junk they hold. */
    private static final Map<String, String> APP_JUNK_FOLDERS = new HashMap<>();

    static {
        APP_JUNK_FOLDERS.put("log", "log");
        APP_JUNK_FOLDERS.put("logs", "log");
        APP_JUNK_FOLDERS.put("temp", "temp");
        APP_JUNK_FOLDERS.put("tmp", "temp");
        APP_JUNK_FOLDERS.put(".tmp", "temp");
        APP_JUNK_FOLDERS.put("ad", "ad");
        APP_JUNK_FOLDERS.put("ads", "ad");
        APP_JUNK_FOLDERS.put("adcache", "ad");
        APP_JUNK_FOLDERS.put(".adcache", "ad");
        APP_JUNK_FOLDERS.put("splash", "ad");
    }

    private static final JunkCleanManager INSTANCE = new JunkCleanManager();

    public interface JunkCleanListener {
        void onProgress(JunkCleanResult result);

        void onFinished(JunkCleanItem item);
    }

    /**
     * Where a scan stands. Each state runs from 0 to STAGE_DONE, so their sum is the progress in
     * percent.
     */
    public static class JunkCleanResult {
        public int systemCacheState;
        public long systemCacheSize;
        public int residualState;
        public long residualSize;
        public int appJunkState;
        public long appJunkSize;
        public int cacheState;
        public long cacheSize;
        /** The file or folder looked at last. */
        public String currentPath;

        public int getProgress() {
            return systemCacheState + residualState + appJunkState + cacheState;
        }

        public long getTotalSize() {
            return systemCacheSize + residualSize + appJunkSize + cacheSize;
        }

        JunkCleanResult copy() {
            JunkCleanResult copy = new JunkCleanResult();
            copy.systemCacheState = systemCacheState;
            copy.systemCacheSize = systemCacheSize;
            copy.residualState = residualState;
            copy.residualSize = residualSize;
            copy.appJunkState = appJunkState;
            copy.appJunkSize = appJunkSize;
            copy.cacheState = cacheState;
            copy.cacheSize = cacheSize;
            copy.currentPath = currentPath;
            return copy;
        }
    }

    private final List<JunkCleanListener> listeners = new CopyOnWriteArrayList<>();
    /** Listeners of startScan, dropped once their scan has finished. */
    private final List<JunkCleanListener> oneScanListeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CacheCleanManager cacheCleanManager = new CacheCleanManager();

    private JunkCleanItem latestItem = new JunkCleanItem(new JunkCleanResult(),
            Collections.<HSAppSysCache>emptyList(), Collections.<HSAppJunkCache>emptyList(),
            Collections.<HSAppJunkCache>emptyList(), Collections.<String, List<HSCommonFileCache>>emptyMap(),
            Collections.<HSPathFileCache>emptyList());
    /** The running scan, or null; touched on the main thread only. */
    private Scan scan;

    public static JunkCleanManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(final JunkCleanListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                startIfIdle();
            }
        });
    }

    public void unregisterListener(JunkCleanListener listener) {
        listeners.remove(listener);
        oneScanListeners.remove(listener);
    }

    /**
     * Like registerListener, for one scan only.
     */
    public void startScan(JunkCleanListener listener) {
        oneScanListeners.add(listener);
        registerListener(listener);
    }

    /**
     * The last finished scan; an empty one before any scan has finished.
     */
    public JunkCleanItem getLatestItem() {
        return latestItem;
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void startIfIdle() {
        if (scan != null) {
            return;
        }
        final Scan current = new Scan();
        scan = current;

        final File root = Environment.getExternalStorageDirectory();
        List<String> pathRuleFolders = new ArrayList<>();
        for (String rule : PATH_RULES) {
            pathRuleFolders.add(new File(root, rule).getPath());
        }
        cacheCleanManager.addListener(new CacheCleaner.CacheCleanListener() {
            @Override
            public void onFileFound(int currentEntry, int totalEntries, HSCommonFileCache cacheFile) {
                current.fileSize += cacheFile.getFileSize();
                current.result.cacheSize = current.fileSize + current.pathSize;
                current.result.cacheState = Math.min(STAGE_DONE - 1, STAGE_DONE * currentEntry / Math.max(1, totalEntries));
                current.result.currentPath = cacheFile.getFilePath();
                current.dispatchProgress(false);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onResult(Map<String, List<HSCommonFileCache>> foundFiles, long totalSize) {
                current.junkFiles = foundFiles;
                current.fileSize = totalSize;
                current.cachePartDone();
            }

            @Override
            public void onError(int error, String message) {
                // The other stages still count: the scan ends without the shared storage's files.
                Logger3.log("libDevice", "junk file scan failed: " + error + " " + message);
                current.junkFiles = Collections.emptyMap();
                current.fileSize = 0;
                current.cachePartDone();
            }
        }, mainHandler);
        // The path-rule folders are measured whole, so the file walk leaves them out.
        cacheCleanManager.startClean(false, pathRuleFolders, 0L);

        new Thread(new Runnable() {
            @Override
            public void run() {
                scanAppCaches(current);
                scanAppFolders(current, root);
                scanPathRules(current, root);
            }
        }, "JunkAppScan").start();
    }

    private void scanAppCaches(final Scan current) {
        List<String> ignored = CleanPrefs.getIgnoredPackages();
        final List<HSAppSysCache> caches = new ArrayList<>();
        long size = 0;
        for (HSAppSysCache cache : AppCacheScanner.getInstance().scan()) {
            if (!ignored.contains(cache.getPackageName())) {
                caches.add(cache);
                size += cache.getSize();
            }
        }
        final long total = size;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                current.appCaches = caches;
                current.result.systemCacheSize = total;
                current.result.systemCacheState = STAGE_DONE;
                current.dispatchProgress(true);
                current.finishIfDone();
            }
        });
    }

    /**
     * One pass over the apps' folders: a folder of a package that is not installed is residual
     * junk as a whole; inside an installed app's folder (and its files folder) the log, temporary
     * and ad folders are app junk.
     */
    private void scanAppFolders(final Scan current, File root) {
        Context context = AppContextHolder.getContext();
        PackageManager pm = context.getPackageManager();
        Map<String, String> installed = new HashMap<>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            installed.put(app.packageName, String.valueOf(pm.getApplicationLabel(app)));
        }
        Set<String> ignoredJunk = new HashSet<>();
        for (JunkRecord record : CleanPrefs.getIgnoredJunk()) {
            ignoredJunk.add(record.getPath());
        }

        File android = new File(root, "Android");
        List<File> appFolders = new ArrayList<>();
        for (String area : new String[]{"data", "obb"}) {
            File[] folders = new File(android, area).listFiles();
            if (folders != null) {
                for (File folder : folders) {
                    // Only folders named like a package belong to an app.
                    if (folder.isDirectory() && folder.getName().contains(".")
                            && !folder.getName().equals(context.getPackageName())) {
                        appFolders.add(folder);
                    }
                }
            }
        }

        final List<HSAppJunkCache> residual = new ArrayList<>();
        final List<HSAppJunkCache> appJunk = new ArrayList<>();
        long residualSize = 0;
        long appJunkSize = 0;
        for (int i = 0; i < appFolders.size(); i++) {
            File folder = appFolders.get(i);
            String packageName = folder.getName();
            String appName = installed.get(packageName);
            if (appName == null) {
                HSAppJunkCache junk = new HSAppJunkCache(packageName, packageName,
                        JunkCleanUtils.sizeOf(folder), folder.getPath(), "residual");
                residual.add(junk);
                residualSize += junk.getSize();
            } else {
                List<File> candidates = new ArrayList<>();
                addChildren(candidates, folder);
                addChildren(candidates, new File(folder, "files"));
                for (File candidate : candidates) {
                    String type = APP_JUNK_FOLDERS.get(candidate.getName().toLowerCase(Locale.ENGLISH));
                    if (type != null && candidate.isDirectory() && !ignoredJunk.contains(candidate.getPath())) {
                        HSAppJunkCache junk = new HSAppJunkCache(packageName, appName,
                                JunkCleanUtils.sizeOf(candidate), candidate.getPath(), type);
                        junk.setInstalled(true);
                        appJunk.add(junk);
                        appJunkSize += junk.getSize();
                    }
                }
            }
            final int state = Math.min(STAGE_DONE - 1, STAGE_DONE * (i + 1) / appFolders.size());
            final String path = folder.getPath();
            final long residualSoFar = residualSize;
            final long appJunkSoFar = appJunkSize;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    current.result.residualState = state;
                    current.result.appJunkState = state;
                    current.result.residualSize = residualSoFar;
                    current.result.appJunkSize = appJunkSoFar;
                    current.result.currentPath = path;
                    current.dispatchProgress(false);
                }
            });
        }

        final long residualTotal = residualSize;
        final long appJunkTotal = appJunkSize;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                current.residualJunk = residual;
                current.appJunk = appJunk;
                current.result.residualSize = residualTotal;
                current.result.appJunkSize = appJunkTotal;
                current.result.residualState = STAGE_DONE;
                current.result.appJunkState = STAGE_DONE;
                current.dispatchProgress(true);
                current.finishIfDone();
            }
        });
    }

    private static void addChildren(List<File> into, File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            Collections.addAll(into, children);
        }
    }

    private void scanPathRules(final Scan current, File root) {
        final List<HSPathFileCache> found = new ArrayList<>();
        long size = 0;
        for (String rule : PATH_RULES) {
            File folder = new File(root, rule);
            long folderSize = JunkCleanUtils.sizeOf(folder);
            if (folder.isDirectory() && folderSize > 0) {
                found.add(new HSPathFileCache(folderSize, folder.getPath(), folder.getName()));
                size += folderSize;
            }
        }
        final long total = size;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                current.pathJunk = found;
                current.pathSize = total;
                current.cachePartDone();
            }
        });
    }

    /**
     * The state of one scan, filled in on the main thread.
     */
    private class Scan {
        final JunkCleanResult result = new JunkCleanResult();
        List<HSAppSysCache> appCaches;
        List<HSAppJunkCache> residualJunk;
        List<HSAppJunkCache> appJunk;
        Map<String, List<HSCommonFileCache>> junkFiles;
        List<HSPathFileCache> pathJunk;
        long fileSize;
        long pathSize;
        /** The file walk and the path rules both make up the cache stage. */
        int cachePartsLeft = 2;
        long lastDispatch;

        void cachePartDone() {
            cachePartsLeft--;
            result.cacheSize = fileSize + pathSize;
            if (cachePartsLeft == 0) {
                result.cacheState = STAGE_DONE;
            }
            dispatchProgress(cachePartsLeft == 0);
            finishIfDone();
        }

        /**
         * Unforced updates are spaced out, since the file walk reports every file it finds.
         */
        void dispatchProgress(boolean force) {
            long now = SystemClock.uptimeMillis();
            if (!force && now - lastDispatch < PROGRESS_INTERVAL_MILLIS) {
                return;
            }
            lastDispatch = now;
            JunkCleanResult snapshot = result.copy();
            for (JunkCleanListener listener : listeners) {
                listener.onProgress(snapshot);
            }
        }

        void finishIfDone() {
            if (result.getProgress() < 4 * STAGE_DONE || scan != this) {
                return;
            }
            JunkCleanItem item = new JunkCleanItem(result.copy(), appCaches, residualJunk, appJunk,
                    junkFiles, pathJunk);
            latestItem = item;
            scan = null;
            for (JunkCleanListener listener : listeners) {
                listener.onFinished(item);
            }
            for (JunkCleanListener listener : oneScanListeners) {
                listeners.remove(listener);
            }
            oneScanListeners.clear();
        }
    }
}
