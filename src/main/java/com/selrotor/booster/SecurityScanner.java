/*
 * Runs AVLEngine virus scans over installed apps, over the files in the external MediaStore table,
 * or over a caller-given list, and reports the total, per-item progress and the outcome to a
 * ScanCallback through a Handler. Each start method claims the shared running flag with
 * compareAndSet, stores the callback and handler, initializes the engine, then does the work on a
 * new thread. Per-item work runs as ScanTask instances on BoosterManager2's executor, tracked in
 * runningTasks so cancel() can reach them, while app mode hands the whole pass to
 * AVLEngine.scanAll and matches results back by package name. Progress posts go out only while
 * running is set, and notifyFinished and notifyFailed each clear it with compareAndSet, so one
 * terminal callback is delivered per scan.
 */
package com.selrotor.booster;

import android.database.Cursor;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.avl.engine.AVLEngine;
import com.avl.engine.AVLScanListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.common.HSAppFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SecurityScanner {
    /**
     * Set by each start method only after the running flag is claimed, and read on the handler
     * thread when every posted runnable runs; a null callback turns each report into a no-op.
     */
    private ScanCallback callback;
    /**
     * Resolved by HandlerUtils.resolveHandler from the Handler argument, which startScan always
     * passes as null. It must be assigned before initEngine, because an init failure calls
     * notifyFailed, which posts to it.
     */
    private Handler handler;
    /**
     * Copy-on-write so the scan thread can keep adding tasks while cancel() iterates; cleared by
     * cancel and at the start of the file and custom scans, but not by the app scan, which creates
     * no tasks.
     */
    final List<BackgroundTask> runningTasks = new CopyOnWriteArrayList();
    /**
     * True from a successful start until the first notifyFinished or notifyFailed; the submit
     * loops and all report methods check it, so clearing it is what stops a scan.
     */
    final AtomicBoolean running = new AtomicBoolean(false);
    private final int batchSize = 1000;
    /**
     * Path-only progress is posted on every 100th reportProgress call, plus at the final item.
     */
    private final int progressInterval = 100;
    /**
     * Counts reportProgress calls across a scan; it is reset to 0 only when the file scan
     * completes.
     */
    int progressCounter = 0;

    public SecurityScanner() {
    }

    public boolean isRunning() {
        return this.running.get();
    }

    /**
     * Chooses the scan by mode: 1 app scan via scanAll, 2 media-store files only, 3 files plus
     * installed apps, 4 the customizeList items. Any other value starts nothing and the callback
     * is never called. The filter is read only in modes 1 and 3, customizeList only in mode 4.
     */
    public void startScan(int scanMode, List<HSSecurityInfo> customizeList, HSAppFilter filter, ScanCallback callback) {
        switch (scanMode) {
            case 1:
                this.startAppScan(filter, callback, null);
                break;
            case 2:
                // File-only mode never reads the filter, so null is passed.
                this.startLegacyScan(2, null, callback, null);
                break;
            case 3:
                this.startLegacyScan(3, filter, callback, null);
                break;
            case 4:
                // Passing 4 makes startCustomScan take its customList branch rather than the
                // app-list branch.
                this.startCustomScan(4, customizeList, null, callback, null);
        }

    }

    public void cancel() {
        // Goes through notifyFailed first: it clears the running flag, which stops the submit
        // loops and silences later progress posts, and delivers onFailed(1, "Canceled") only if a
        // scan was actually running, so cancelling while idle calls nothing.
        this.notifyFailed(1, "Canceled");
        Iterator iterator = this.runningTasks.iterator();

        while(iterator.hasNext()) {
            BackgroundTask task = (BackgroundTask)iterator.next();
            if (task != null) {
                try {
                    // A failure cancelling one task is logged and the loop continues with the
                    // rest.
                    task.cancelQuietly();
                } catch (Exception e) {
                    Logger3.debug("libDevice", "err:" + e.getMessage());
                }
            }
        }

        // Emptied so a later cancel does not touch tasks from this scan.
        this.runningTasks.clear();
        try {
            // The engine-side stop is the only cancel step that reaches app mode, whose scanAll
            // pass puts nothing in runningTasks; any exception is swallowed so cancel still
            // finishes.
            AVLEngine.stopScan(AppContextHolder.getInstance().getContext());
        } catch (Exception e) { }

        Logger3.debug("libDevice", "cancel scan");
    }

    /**
     * Scans every row of the external files table, plus installed apps in mode 3, each item as its
     * own ScanTask, and finishes when the count of completed tasks reaches the combined total.
     */
    private void startLegacyScan(final int scanMode, final HSAppFilter filter, final ScanCallback callback, Handler h) {
        // The atomic claim means two concurrent starts cannot both proceed; the loser only gets
        // onFailed(2, "Scan is Running").
        if (!this.running.compareAndSet(false, true)) {
            Logger3.debug("libDevice", "is Running");
            // Posted straight to the caller's own callback instead of through notifyFailed, since
            // notifyFailed would clear the flag owned by the running scan and report to that
            // scan's callback.
            HandlerUtils.resolveHandler(h).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        try {
                            callback.onFailed(2, "Scan is Running");
                        } catch (RemoteException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                }
            });
        } else {
            this.callback = callback;
            this.handler = HandlerUtils.resolveHandler(h);
            final int ininEngineResult = EngineHelper.initEngine();
            // 1001 is the only value handled as init failure; notifyFailed resets the flag so a
            // new scan can start. Any other result proceeds.
            if (ininEngineResult == 1001) {
                this.notifyFailed(ininEngineResult, "init AVLEngine failed");
            } else {
                // Drops tasks left from an earlier scan before this scan adds its own.
                this.runningTasks.clear();
                Logger3.debug("libDevice", "start file scan using old method");
                (new Thread(new Runnable() {
                    // Counts completed items that are APKs with a path; it feeds only the
                    // completion log.
                    int apkCount;

                    @Override
                    public void run() {
                        try {
                            // Shared by every task listener of this scan; compared with scanCount
                            // to detect the last completion.
                            final AtomicInteger count = new AtomicInteger(0);
                            // Queries all rows of the external files table with no projection,
                            // selection or sort order.
                            Cursor cursor = AppContextHolder.getInstance().getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), (String[])null, (String)null, (String[])null, (String)null);
                            final List<HSSecurityInfo> securityInfos = new ArrayList();
                            // A null cursor ends the scan with code 4; the inner close never runs
                            // since the cursor is null.
                            if (cursor == null) {
                                if (cursor != null) {
                                    cursor.close();
                                }

                                SecurityScanner.this.notifyFailed(4, "query cursor is null");
                                return;
                            }

                            try {
                                // The _data column holds each row's file path; its index is looked
                                // up once for all rows.
                                int data_index = cursor.getColumnIndex("_data");
                                List<HSSecurityInfo> appSecurityInfos = new ArrayList();
                                if (3 == scanMode) {
                                    Logger3.debug("libDevice", "startScan mode SCAN_MODE_ALL");
                                    // A null filter is replaced by a new HSAppFilter so
                                    // withSystemApps can be applied in both cases.
                                    HSAppFilter param = filter == null ? (new HSAppFilter()).withSystemApps() : filter.withSystemApps();
                                    appSecurityInfos = AppInfoList.getApps(HSSecurityInfo.class, param);
                                } else {
                                    Logger3.debug("libDevice", "startScan mode SCAN_MODE_FILE");
                                }

                                // Files plus apps, e.g. 2500 rows and 40 apps give 2540, the
                                // number of completions the scan waits for.
                                final int scanCount = cursor.getCount() + ((List)appSecurityInfos).size();
                                reportCount(scanCount);
                                // With nothing to scan no task would ever reach the completion
                                // check, so the scan finishes here.
                                if (scanCount == 0) {
                                    SecurityScanner.this.notifyFinished();
                                    return;
                                }
                                Logger3.debug("libDevice", "AVLEngine.scan scan All old method scanCount:" + scanCount);
                                // Pages of 1000 rows plus one: 2500 rows give 3 pages (0–999,
                                // 1000–1999, 2000–2499); 2000 rows also give 3, the last holding
                                // no files; 0 rows give 1 page, so mode 3 still gets its apps.
                                int pageCount = cursor.getCount() / 1000 + 1;

                                for(int page = 0; page < pageCount; ++page) {
                                    // Repositions at each page start, so the page begins at its
                                    // row even if the inner loop broke early.
                                    cursor.moveToPosition(page * 1000);

                                    // The list is reused per page; clearing it keeps earlier
                                    // pages' items from being submitted again.
                                    securityInfos.clear();

                                    // Takes up to 1000 rows, stopping early if the scan was
                                    // cancelled or failed, or the cursor is past the end.
                                    for(int i = 0; i < 1000 && SecurityScanner.this.isRunning() && !cursor.isAfterLast(); ++i) {
                                        String path = cursor.getString(data_index);
                                        HSSecurityInfo securityInfo = new HSSecurityInfo();
                                        securityInfo.setPath(path);
                                        securityInfos.add(securityInfo);
                                        // moveToNext returns false after the last row, which ends
                                        // the page.
                                        if (!cursor.moveToNext()) {
                                            break;
                                        }
                                    }

                                    // Apps are appended only on the last page, so each is scanned
                                    // once, after all files.
                                    if (page == pageCount - 1) {
                                        securityInfos.addAll(appSecurityInfos);
                                    }

                                    // Submits one task per item and stops submitting once the
                                    // running flag clears.
                                    for (HSSecurityInfo securityInfo : securityInfos) {
                                        if (!SecurityScanner.this.running.get()) {
                                            break;
                                        }

                                        ScanTask task = new ScanTask(new BackgroundTask.TaskListener<Void, HSSecurityInfo>() {
                                            @Override
                                            public void onStarted() {
                                            }

                                            @Override
                                            public void onProgressUpdated(Void v) {
                                            }

                                            @Override
                                            public void onSucceeded(HSSecurityInfo securityInfo) {
                                                // Every completion counts, including null results,
                                                // which are just not reported, so the total can
                                                // still be reached.
                                                count.incrementAndGet();
                                                if (securityInfo != null) {
                                                    SecurityScanner.this.reportProgress(count.get(), scanCount, securityInfo);
                                                    // APKs with a path are counted only for the
                                                    // completion log line.
                                                    if (securityInfo.isApk() && securityInfo.getPath() != null) {
                                                        ++apkCount;
                                                        Logger3.debug("libDevice", "scanned file appName:" + securityInfo.getAppName() + "path:" + securityInfo.getPath());
                                                    }
                                                }

                                                // The last completion finishes the scan through
                                                // onScanSucceeded, which also clears the cached app
                                                // info.
                                                if (count.get() == scanCount) {
                                                    Logger3.debug("libDevice", "file scan finished using old method apkCount = " + apkCount);
                                                    SecurityScanner.this.onScanSucceeded();
                                                    // Reset so the next scan's path throttling starts
                                                    // from zero.
                                                    SecurityScanner.this.progressCounter = 0;
                                                }

                                            }

                                            @Override
                                            public void onFailed(int code, Exception e) {
                                                // One failed task ends the whole scan; later
                                                // completions still run but their posts are dropped
                                                // because the flag is cleared.
                                                SecurityScanner.this.notifyFailed(code, e.getMessage());
                                            }
                                        });
                                        // Added after submission so cancel() can reach it; the
                                        // task may already be running by then.
                                        task.executeOnExecutor(BoosterManager2.getInstance().getExecutor(), new HSSecurityInfo[]{securityInfo});
                                        SecurityScanner.this.runningTasks.add(task);
                                    }
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                                // Errors while reading rows or submitting tasks end the scan with
                                // code 4; the finally block still closes the cursor.
                                SecurityScanner.this.notifyFailed(4, e.getMessage());
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }

                            }

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            // Catches failures outside the cursor block, such as the query itself,
                            // with the same code 4.
                            SecurityScanner.this.notifyFailed(4, e.getMessage());
                        }
                    }
                })).start();
            }

        }
    }

    /**
     * Scans installed apps with one AVLEngine.scanAll pass. The app list, with the filter's
     * system-app setting applied, is only the set of expected results; each engine result is
     * matched to it by package name.
     */
    private void startAppScan(final HSAppFilter filter, final ScanCallback callback, Handler h) {
        if (!this.running.compareAndSet(false, true)) {
            Logger3.debug("libDevice", "is Running");
            HandlerUtils.resolveHandler(h).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        try {
                            callback.onFailed(2, "Scan is Running");
                        } catch (RemoteException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                }
            });
        } else {
            this.callback = callback;
            this.handler = HandlerUtils.resolveHandler(h);
            final int initState = EngineHelper.initEngine();
            if (initState == 1001) {
                this.notifyFailed(initState, "init AVLEngine failed");
            } else {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //标记是否是版本更新后的第一次本地扫描
                            final boolean firstScanAfterUpdate = InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), "LIB_CLEAN_PREFS").getBooleanInterProcess("FIRST_SCAN_AFTER_UPDATE_AVL", false);
                            final long startTime = SystemClock.currentThreadTimeMillis();
                            final AtomicInteger count = new AtomicInteger(0);
                            final List<HSSecurityInfo> securityInfos = new ArrayList();
                            HSAppFilter param = filter == null ? (new HSAppFilter()).withSystemApps() : filter.withSystemApps();
                            List<HSSecurityInfo> appSecurityInfos = AppInfoList.getApps(HSSecurityInfo.class, param);
                            securityInfos.addAll(appSecurityInfos);
                            Logger3.debug("libDevice", "startScan mode SCAN_MODE_APP");
                            // Completion waits for this many matched scanSingleEnd callbacks, not
                            // for scanFinished.
                            final int totalAppCount = securityInfos.size();
                            SecurityScanner.this.reportCount(totalAppCount);
                            // An empty app list finishes at once, since no engine result could
                            // ever match.
                            if (totalAppCount == 0) {
                                SecurityScanner.this.notifyFinished();
                                return;
                            }

                            // The engine drives the scan; results arrive only through
                            // scanSingleEnd, and the other listener hooks are left empty.
                            AVLEngine.scanAll(AppContextHolder.getInstance().getContext(), new AVLScanListener() {
                                @Override
                                public void scanStart() {
                                }

                                @Override
                                public void scanCount(int count) {
                                }

                                @Override
                                public void scanSingleIng(String program) {
                                }

                                @Override
                                public void scanSingleIngEx(String program, String infoID) {
                                }

                                @Override
                                public void scanSingleEnd(int type, String name, String packageName, String program, String path) {
                                    // Linear search for the package; the first matching entry
                                    // takes the result, bumps the count and breaks. Results whose
                                    // package is not in the list are ignored and do not count
                                    // toward the total.
                                    Iterator iterator = securityInfos.iterator();

                                    while(iterator.hasNext()) {
                                        HSSecurityInfo info = (HSSecurityInfo)iterator.next();
                                        if (TextUtils.equals(packageName, info.getPackageName())) {
                                            info.setScanAllResult(packageName, type, name);
                                            count.incrementAndGet();
                                            SecurityScanner.this.reportProgress(count.get(), totalAppCount, info);
                                            // Reaching the total completes the scan; the timing
                                            // event is logged only when the first-scan flag was
                                            // set.
                                            if (count.get() == totalAppCount) {
                                                if (firstScanAfterUpdate) {
                                                    // Rounds to the nearest second: 2499 ms gives (2499
                                                    // + 500) / 1000 = 2, while 2500 ms gives 3.
                                                    long timeDuration = (SystemClock.currentThreadTimeMillis() - startTime + 500L) / 1000L;
                                                    Map<String, String> map = new HashMap<String, String>();
                                                    map.put("time_in_second", String.valueOf(timeDuration));
                                                    EventTracker3.getInstance().logEvent("Security_Scan_Time", map);
                                                }
                                                // Cleared after every completed scan, so only the
                                                // first one after the flag is set logs the time.
                                                InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), "LIB_CLEAN_PREFS").putBooleanInterProcess("FIRST_SCAN_AFTER_UPDATE_AVL", false);
                                                SecurityScanner.this.onScanSucceeded();
                                            }
                                            break;
                                        }
                                    }

                                }

                                @Override
                                public void scanSingleEndEx(int type, String program, String name, String path, String dataPath, String infoID) {
                                }

                                @Override
                                public void scanFinished() {
                                }

                                @Override
                                public void scanStop() {
                                }

                                @Override
                                public void onCrash() {
                                    // An engine crash ends the scan with code 4.
                                    SecurityScanner.this.notifyFailed(4, "AVLEngine crash");
                                }
                            }, 1);
                        } catch (Exception e) {
                            // Failures while loading apps or starting scanAll end the scan with
                            // code 4.
                            ThrowableExtension.printStackTrace(e);
                            SecurityScanner.this.notifyFailed(4, e.getMessage());
                        }

                    }
                })).start();
            }
        }
    }

    /**
     * Scans each item with its own ScanTask: the installed apps when scanMode is 1, otherwise the
     * caller's list, and finishes when completions reach the item count.
     */
    private void startCustomScan(final int scanMode, final List<HSSecurityInfo> customList, final HSAppFilter filter, final ScanCallback callback, Handler h) {
        if (!this.running.compareAndSet(false, true)) {
            Logger3.debug("libDevice", "is Running");
            HandlerUtils.resolveHandler(h).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        try {
                            callback.onFailed(2, "Scan is Running");
                        } catch (RemoteException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                }
            });
        } else {
            this.callback = callback;
            this.handler = HandlerUtils.resolveHandler(h);
            final int initState = EngineHelper.initEngine();
            if (initState == 1001) {
                this.notifyFailed(initState, "init AVLEngine failed");
            } else {
                // Drops tasks left from an earlier scan before new ones are added.
                this.runningTasks.clear();
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //标记是否是版本更新后的第一次本地扫描
                            final boolean firstScanAfterUpdate = InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), "LIB_CLEAN_PREFS").getBooleanInterProcess("FIRST_SCAN_AFTER_UPDATE_AVL", false);
                            final long startTime = SystemClock.currentThreadTimeMillis();
                            final AtomicInteger count = new AtomicInteger(0);
                            final List<HSSecurityInfo> securityInfos = new ArrayList();
                            // startScan always passes 4, so from there the custom list is used.
                            if (1 == scanMode) {
                                HSAppFilter param = filter == null ? (new HSAppFilter()).withSystemApps() : filter.withSystemApps();
                                List<HSSecurityInfo> appSecurityInfos = AppInfoList.getApps(HSSecurityInfo.class, param);
                                securityInfos.addAll(appSecurityInfos);
                                Logger3.debug("libDevice", "startScan mode SCAN_MODE_APP");
                            } else {
                                // A null customList makes addAll throw a NullPointerException,
                                // caught below as onFailed(4).
                                securityInfos.addAll(customList);
                                Logger3.debug("libDevice", "startScan mode SCAN_MODE_CUSTOMIZE");
                            }

                            final int size = securityInfos.size();
                            SecurityScanner.this.reportCount(size);
                            Logger3.debug("libDevice", "Security Scan start totalAppCount:" + size);
                            // An empty list finishes here, since no task would reach the
                            // completion check.
                            if (size == 0) {
                                SecurityScanner.this.notifyFinished();
                                return;
                            }

                            Iterator iterator = securityInfos.iterator();

                            while(iterator.hasNext()) {
                                HSSecurityInfo securityInfo = (HSSecurityInfo)iterator.next();
                                // Stops submitting once the flag clears; tasks already submitted
                                // stay in runningTasks for cancel().
                                if (!SecurityScanner.this.running.get()) {
                                    return;
                                }

                                ScanTask task = new ScanTask(new BackgroundTask.TaskListener<Void, HSSecurityInfo>() {
                                    @Override
                                    public void onStarted() {
                                    }

                                    @Override
                                    public void onProgressUpdated(Void v) {
                                    }

                                    @Override
                                    public void onSucceeded(HSSecurityInfo info) {
                                        // Null results still count, so the total is reached even
                                        // when a task returns nothing.
                                        count.incrementAndGet();
                                        if (info != null) {
                                            SecurityScanner.this.reportProgress(count.get(), size, info);
                                        }

                                        // The last completion logs timing on the first scan after
                                        // the flag is set, clears that flag and finishes the scan.
                                        if (count.get() == size) {
                                            if (firstScanAfterUpdate) {
                                                long timeDuration = (SystemClock.currentThreadTimeMillis() - startTime + 500L) / 1000L;
                                                Map<String, String> map = new HashMap<String, String>();
                                                map.put("time_in_second", String.valueOf(timeDuration));
                                                EventTracker3.getInstance().logEvent("Security_Scan_Time", map);
                                            }
                                            InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), "LIB_CLEAN_PREFS").putBooleanInterProcess("FIRST_SCAN_AFTER_UPDATE_AVL", false);
                                            SecurityScanner.this.onScanSucceeded();
                                        }

                                    }

                                    @Override
                                    public void onFailed(int code, Exception e) {
                                        // One failed task ends the scan; later completions run but
                                        // their posts are dropped.
                                        SecurityScanner.this.notifyFailed(code, e.getMessage());
                                    }
                                });
                                // Added after submission so cancel() can reach it.
                                task.executeOnExecutor(BoosterManager2.getInstance().getExecutor(), new HSSecurityInfo[]{securityInfo});
                                SecurityScanner.this.runningTasks.add(task);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            SecurityScanner.this.notifyFailed(4, e.getMessage());
                        }

                    }
                })).start();
            }
        }
    }

    /**
     * Items with isApk() true or an empty path are reported individually every time. Other items
     * report only their path, throttled. For example, 250 such items report at calls 100 and 200
     * and at the last item.
     */
    private void reportProgress(int progress, int totalCount, HSSecurityInfo securityInfo) {
        // Incremented before the branch, so APK and empty-path items also advance the throttle: if
        // items 1 to 99 are APKs and item 100 is a plain file, that file is reported at call 100.
        ++this.progressCounter;
        if (securityInfo.isApk() || TextUtils.isEmpty(securityInfo.getPath())) {
            this.reportItem(progress, securityInfo);
            return;
        }

        // The progress == totalCount test makes sure a plain file that is the last item is always
        // reported.
        if (this.progressCounter % this.progressInterval == 0 || progress == totalCount) {
            this.reportPath(progress, securityInfo.getPath());
        }
    }

    /**
     * Clears SecurityDataHelper's app info, which ScanTask reads and fills during the scan; the
     * clear runs even if the scan had already ended and notifyFinished posts nothing.
     */
    final void onScanSucceeded() {
        this.notifyFinished();
        Logger3.debug("libDevice", "onSucceeded");
        SecurityDataHelper.getInstance().clearAppInfo();
    }

    /**
     * Posts the total only while a scan is running; callback exceptions are logged so they cannot
     * reach the handler's looper.
     */
    final void reportCount(final int count) {
        if (this.running.get()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (SecurityScanner.this.callback != null) {
                        try {
                            SecurityScanner.this.callback.onTotalCount(count);
                        } catch (Exception e) {
                            Logger3.debug("libDevice", "exception:" + e.getMessage());
                        }
                    }

                }
            });
        }

    }

    /**
     * Throttled path-only progress; dropped once the scan has stopped, and callback exceptions are
     * logged.
     */
    private void reportPath(final int progress, final String path) {
        if (this.running.get()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (SecurityScanner.this.callback != null) {
                        try {
                            SecurityScanner.this.callback.onPathScanned(progress, path);
                        } catch (Exception e) {
                            Logger3.debug("libDevice", "exception:" + e.getMessage());
                        }
                    }

                }
            });
        }

    }

    /**
     * Full item report for APKs and path-less items; dropped once the scan has stopped.
     */
    private void reportItem(final int progress, final HSSecurityInfo securityInfo) {
        if (this.running.get()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (SecurityScanner.this.callback != null) {
                        try {
                            SecurityScanner.this.callback.onItemScanned(progress, securityInfo);
                        } catch (Exception e) {
                            Logger3.debug("libDevice", "exception:" + e.getMessage());
                        }
                    }

                }
            });
        }

    }

    /**
     * The compareAndSet makes finishing one-shot: only a caller that finds the flag set posts
     * onSucceeded, and a scan already failed or cancelled stays silent.
     */
    private void notifyFinished() {
        if (this.running.compareAndSet(true, false)) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (SecurityScanner.this.callback != null) {
                        try {
                            SecurityScanner.this.callback.onSucceeded();
                        } catch (Exception e) {
                            Logger3.debug("libDevice", "exception:" + e.getMessage());
                        }
                    }

                }
            });
        }

    }

    /**
     * One-shot like notifyFinished; cancel() and every error path go through it, so a failure
     * after success, or a second failure, is not reported.
     */
    final void notifyFailed(final int code, final String error) {
        if (this.running.compareAndSet(true, false)) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (SecurityScanner.this.callback != null) {
                        try {
                            SecurityScanner.this.callback.onFailed(code, error);
                        } catch (Exception e) {
                            Logger3.debug("libDevice", "exception:" + e.getMessage());
                        }
                    }

                }
            });
        }

    }
}
