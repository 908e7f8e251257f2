/*
 * Tracks the foreground app package and pushes changes to remote listeners held in a
 * RemoteCallbackList. Two sources feed checkAndNotifyTopApp. Accessibility window-state events are
 * used while the accessibility client is available. Otherwise periodic polling runs on a private
 * HandlerThread at the smallest target frequency, floored at 300 ms. Targets persist as "pkg:ms;"
 * pairs in InterProcessPreferences and are reloaded by the constructor, which starts monitoring if
 * any exist. Polling pauses on screen off and resumes on screen on, user present, accessibility
 * loss or usage access being granted.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TopAppManager {
    /**
     * -1 means no positive frequency. The poll handler stops rescheduling whenever this is not
     * positive.
     */
    private static volatile long monitorIntervalMs = -1;
    /**
     * Last reported package. It is returned by getTopPackageName while monitoring, preferred by
     * fetchTopApp when accessibility is available, and used to suppress repeated notifications.
     */
    private volatile String lastTopPkgName = "";
    /**
     * Becomes true at startMonitor's first compareAndSet and false only when the last target is
     * removed. It guards the one-time receiver registration.
     */
    private final AtomicBoolean isMonitoring = new AtomicBoolean(false);
    /**
     * Target package mapped to its requested polling period in ms. It is iterated by
     * computeMonitorInterval and saveMonitorConfig.
     */
    private final Map<String, Long> monitorFrequencies = new ConcurrentHashMap<>();
    private final RemoteCallbackList<TopAppListener> remoteListeners = new RemoteCallbackList<>();

    private Handler monitorHandler;
    /**
     * Set from the UsageAccessMonitor callback. Together with isAccessibilityAvailable it selects
     * the source in fetchTopApp and decides whether polling runs.
     */
    private boolean isUsageAccessGranted;
    private boolean isAccessibilityAvailable;


    private TopAppManager() {

        HandlerThread mHandlerThread = new HandlerThread(this.getClass().getName());
        mHandlerThread.start();

        monitorHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each poll clears pending messages so at most one is queued. It schedules the
                // next poll before fetching, so the period counts from the start of this poll.
                // With accessibility available or no positive interval, nothing is rescheduled and
                // polling stays idle until resumeMonitor.
                if (isMonitoring.get()) {
                    monitorHandler.removeCallbacksAndMessages(null);
                    if (!isAccessibilityAvailable && monitorIntervalMs > 0) {
                        monitorHandler.sendEmptyMessageDelayed(0, monitorIntervalMs);
                        checkAndNotifyTopApp(fetchTopApp());
                    }
                }
            }
        };

        // addListener's return value seeds the current grant state.
        isUsageAccessGranted = UsageAccessMonitor.getInstance().addListener(new UsageAccessMonitor.UsageAccessListener() {
            @Override
            public void onUsageAccessChanged(boolean isUsageAccessGranted) {
                Logger3.d("TopAppLog.TopAppManager", "TopAppManager() onPermissionChanged() isUsageAccessGranted = " + isUsageAccessGranted);
                TopAppManager.this.isUsageAccessGranted = isUsageAccessGranted;
                // Only a grant restarts polling. A revocation is handled later, when the next
                // empty fetch makes checkAndNotifyTopApp pause.
                if (TopAppManager.this.isUsageAccessGranted && !isAccessibilityAvailable) {
                    resumeMonitor();
                }
            }
        });
        isAccessibilityAvailable = AccessibilityServiceClient.getInstance().isAccessibilityAvailable();
        AccessibilityServiceClient.getInstance().addListener(new AccessibilityServiceClient.AccessibilityListener() {
            
            @Override
            public void onReady() {
                Logger3.d("TopAppLog.TopAppManager", "TopAppManager() HSAccessibilityManager.onAvailable()");
                // Accessibility takes over as the source, so polling stops.
                isAccessibilityAvailable = true;
                pauseMonitor();
            }

            @Override
            public void onEvent(AccessibilityEvent event) {
                isAccessibilityAvailable = true;
                if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                        && !TextUtils.isEmpty(event.getPackageName())
                        && !TextUtils.isEmpty(event.getClassName())) {

                    // Only window-state changes whose class resolves to an ActivityInfo are
                    // reported. Class names with no activity entry are dropped.
                    ActivityInfo activityInfo = ActivityInfoQuery
                            .getActivityInfo(new ComponentName(event.getPackageName().toString(), event.getClassName().toString()));
                    if (activityInfo != null) {
                        checkAndNotifyTopApp(event.getPackageName().toString());
                    }
                }
            }

            @Override
            public void onError(int code, String reason) {
                Logger3.d("TopAppLog.TopAppManager", "TopAppManager() HSAccessibilityManager.onUnavailable()  code:"+ code +" msg:" + reason);
                // Losing accessibility falls back to polling.
                isAccessibilityAvailable = false;
                resumeMonitor();
            }
        });



        try {
            // Stored as "pkg:ms;" pairs, for example "a:1000;b:500;" loads as {a=1000, b=500}.
            String frequencyConfig = InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), "TOP_APP_MANAGER_PREFS").getString("monitorFrequencyConfig", "");
            if (TextUtils.isEmpty(frequencyConfig)) {
                // Returning here still runs the finally block, which starts nothing because the
                // map is empty.
                return;
            }

            String[] split = frequencyConfig.split(";");
            if (split.length <= 0) {
                return;
            }

            for (String pkg : split) {
                String[] pkgSplit = pkg.split(":");
                // Pieces without a colon are skipped. A non-numeric period throws into the catch,
                // and pairs parsed before it are kept.
                if (pkgSplit.length > 1) {
                    monitorFrequencies.put(pkgSplit[0], Long.parseLong(pkgSplit[1]));
                }
            }

        } catch (Exception e) {
            if (Logger3.isDebug()) {
                throw e;
            }
            ThrowableExtension.printStackTrace(e);

        } finally {
            // Runs even after a parse failure, so any pairs already loaded still start monitoring.
            if (monitorFrequencies.size() > 0) {
                startMonitor();
            }
        }

    }

    public static TopAppManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * While monitoring this is the cached value, which is "" before the first detection. Otherwise
     * it fetches on the caller's thread, which can be slow through UsageStatsChecker.
     */
    public String getTopPackageName() {
        if (isMonitoring.get()) {
            return lastTopPkgName;
        } else {
            return fetchTopApp();
        }
    }

    public void registerRemoteListener(TopAppListener listener) {
        Logger3.d("TopAppLog.TopAppManager", "TopAppManager registerRemoteListener()");
        if (listener != null) {
            // RemoteCallbackList drops a listener by itself when its process dies.
            remoteListeners.register(listener);
        }
    }

    public void unregisterRemoteListener(TopAppListener listener) {
        Logger3.d("TopAppLog.TopAppManager", "TopAppManager unregisterRemoteListener()");
        if (listener != null) {
            remoteListeners.unregister(listener);
        }
    }

    /**
     * Overwrites any earlier period for the same package and persists it. startMonitor recomputes
     * the interval but registers the receiver only the first time.
     */
    public synchronized void addMonitorTarget(long monitorFrequencyInMill, String targetApp) {
        monitorFrequencies.put(targetApp, monitorFrequencyInMill);
        saveMonitorConfig();

        startMonitor();
    }

    public synchronized void removeMonitorTarget(String targetApp) {
        monitorFrequencies.remove(targetApp);
        saveMonitorConfig();

        // Removing the last target tears down polling, the cached package and the screen receiver.
        if (monitorFrequencies.size() == 0) {
            pauseMonitor();
            // Stopped for good, so the next target's startMonitor registers and polls again.
            isMonitoring.set(false);
            lastTopPkgName = "";
            try {
                // Unregistering a receiver that is not registered throws; that is caught here.
                AppContextHolder.getInstance().getContext().unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                if (Logger3.isDebug()) {
                    throw e;
                }
                ThrowableExtension.printStackTrace(e);
            }
            HandlerUtils.release();

        } else {
            // Recomputed so a removed fast target stops setting the pace. The running loop uses
            // the new value at its next reschedule.
            monitorIntervalMs = computeMonitorInterval();
        }

    }

    private synchronized void startMonitor() {

        // Recomputed on every call, even when monitoring is already on.
        monitorIntervalMs = computeMonitorInterval();

        if (isMonitoring.compareAndSet(false, true)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            // Screen broadcasts are handled on ReceiverThreadProvider's thread, not the main
            // thread.
            AppContextHolder.getInstance().getContext().registerReceiver(
                    screenReceiver, intentFilter, null,
                    new Handler(ReceiverThreadProvider.getThread().getLooper()));

            resumeMonitor();
        }

    }

    private synchronized void resumeMonitor() {
        // Does nothing while accessibility is available or before monitoring starts. Otherwise it
        // triggers an immediate poll.
        if (!isAccessibilityAvailable && isMonitoring.get()) {
            Logger3.d("TopAppLog.TopAppManager", "TopAppManager resumeMonitor()");
            monitorHandler.sendEmptyMessage(0);
        }
    }

    private synchronized void pauseMonitor() {
        Logger3.d("TopAppLog.TopAppManager", "TopAppManager pauseMonitor()");
        // Only pending polls are removed. isMonitoring stays true, so resumeMonitor can restart
        // them.
        monitorHandler.removeCallbacksAndMessages(null);
    }

    private String fetchTopApp() {
        String topPkgName = "";
        // Source order. With accessibility, the cached value is used unless it is empty. On API 22
        // and up, usage stats are used with usage access, or "" without it. API 21 tries usage
        // stats, then the process list. Below 21 the running tasks are used.
        if (isAccessibilityAvailable && !TextUtils.isEmpty(lastTopPkgName)) {
            topPkgName = lastTopPkgName;
            Logger3.d("TopAppLog.TopAppManager", "TopAppManager fetchTopApp() SystemVersion = " + Build.VERSION.SDK_INT + " topPkgName from Accessibility is " + topPkgName);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && isUsageAccessGranted) {
            topPkgName = UsageStatsHolder.instance.getTopUsagePackage();
            Logger3.d("TopAppLog.TopAppManager", "TopAppManager fetchTopApp() SystemVersion = " + Build.VERSION.SDK_INT + " topPkgName from Usage Stats is " + topPkgName);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            topPkgName = UsageStatsHolder.instance.getTopUsagePackage();
            Logger3.d("TopAppLog.TopAppManager", "TopAppManager fetchTopApp() SystemVersion = " + Build.VERSION.SDK_INT + " First, topPkgName from Usage Stats is " + topPkgName);
            if (TextUtils.isEmpty(topPkgName)) {
                topPkgName = RunningProcessHolder.instance.getTopProcessPackage();
                Logger3.d("TopAppLog.TopAppManager", "TopAppManager fetchTopApp() SystemVersion = " + Build.VERSION.SDK_INT + " Second, topPkgName from running App Processes is " + topPkgName);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            topPkgName = RunningTaskHolder.instance.getTopTaskPackage();
            Logger3.d("TopAppLog.TopAppManager", "TopAppManager fetchTopApp() SystemVersion = " + Build.VERSION.SDK_INT + " topPkgName from Running Task is " + topPkgName);
        }

        return topPkgName;
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (!TextUtils.isEmpty(intent.getAction())) {
                Logger3.d("TopAppLog.TopAppManager", "TopAppManager broadcastReceiver onReceive() intent.getAction() = " + intent.getAction());
                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_ON:
                    case Intent.ACTION_USER_PRESENT:
                        // Screen on or unlock restarts polling, which resumeMonitor still skips
                        // when accessibility is available.
                        resumeMonitor();
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        pauseMonitor();
                        break;
                    default:
                        break;
                }
            }

        }
    };


    private void checkAndNotifyTopApp(String topPkgName) {
        Logger3.d("TopAppLog.TopAppManager", "TopAppManager checkAndNotifyTopApp() topPkgName = " + topPkgName);

        // An empty result with neither permission source pauses polling. When a source exists, ""
        // continues and is reported as a change.
        if (TextUtils.isEmpty(topPkgName)) {
            if (!isUsageAccessGranted && !isAccessibilityAvailable) {
                pauseMonitor();
                Logger3.d("TopAppLog.TopAppManager", "TopAppManager checkAndNotifyTopApp() pauseMonitor Return!");
                return;
            }
        }

        // Only real changes go further, so a poll that finds the same package again notifies no
        // one.
        if (TextUtils.equals(topPkgName, lastTopPkgName)) {
            Logger3.d("TopAppLog.TopAppManager", "TopAppManager checkAndNotifyTopApp() topPkgName is the same as lastTopPkgName, Return!");
            return;
        }

        // The cache is updated even when not monitoring, but listeners are notified only while
        // monitoring.
        lastTopPkgName = topPkgName;

        if (isMonitoring.get()) {
            // beginBroadcast and finishBroadcast must pair without overlapping, so concurrent
            // callers are serialized on the list.
            synchronized (remoteListeners) {
                int isn = remoteListeners.beginBroadcast();
                for (int i = 0; i < isn; i++) {
                    try {
                        remoteListeners.getBroadcastItem(i).onTopAppChanged(topPkgName);
                    } catch (RemoteException e) {
                        ThrowableExtension.printStackTrace(e);
                        Logger3.d("TopAppLog.TopAppManager", "TopAppManager checkAndNotifyTopApp() Exception = " + e.toString());
                    }
                }
                remoteListeners.finishBroadcast();
            }
        }

    }

    /**
     * Non-positive periods are skipped and the smallest remaining one wins. The first value at or
     * below 300 returns 300 at once. Examples: {a=1000, b=500} gives 500, {a=200} gives 300, and
     * {a=0} gives -1.
     */
    private long computeMonitorInterval() {
        long interval = -1;
        for (long value : monitorFrequencies.values()) {
            if (value <= 0) {
                continue;
            }

            if (interval != -1) {
                value = Math.min(interval, value);
            }

            if (value <= 300) {
                interval = 300;
                break;
            }

            interval = value;
        }

        return interval;
    }

    private void saveMonitorConfig() {
        // Entries are written in map iteration order. The trailing ";" is harmless because split
        // drops trailing empty pieces on reload.
        StringBuilder frequencyConfig = new StringBuilder();
        for (String pkg : monitorFrequencies.keySet()) {
            long frequency = monitorFrequencies.get(pkg);

            frequencyConfig.append(pkg).append(":").append(frequency).append(";");
        }

        InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), "TOP_APP_MANAGER_PREFS").putString("monitorFrequencyConfig", frequencyConfig.toString());
    }

    static class SingletonHolder {
        private static final TopAppManager instance = new TopAppManager();
    }

    /**
     * Each checker is created only when its holder is first used by fetchTopApp.
     */
    static class RunningProcessHolder {
        private static final RunningProcessChecker instance = new RunningProcessChecker();
    }

    static class UsageStatsHolder {
        private static final UsageStatsChecker instance = new UsageStatsChecker();
    }

    static class RunningTaskHolder {
        private static final RunningTaskChecker instance = new RunningTaskChecker();
    }

}
