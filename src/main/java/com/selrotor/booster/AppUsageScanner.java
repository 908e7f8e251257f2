package com.selrotor.booster;

import android.os.Handler;

import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs at most one AppUsageQueryTask at a time and delivers its outcome once to every registered
 * listener on that listener's handler.
 */
public class AppUsageScanner {

    private final Map<MobileUsageManager.AppUsageListener, Handler> listeners = new ConcurrentHashMap<>();
    private final AtomicBoolean scanning = new AtomicBoolean(false);
    private AppUsageQueryTask scanTask;

    public boolean isScanning() {
        return scanning.get();
    }

    public void startScan(boolean runningOnly, HSAppFilter filter) {
        // A start while a scan is running is ignored; its filter and runningOnly flag are not
        // applied.
        if (!scanning.compareAndSet(false, true)) {
            return;
        }
        Logger3.info("libDevice", "AppUsageScan start");

        scanTask = new AppUsageQueryTask(runningOnly, new BackgroundTask.TaskListener() {

            // Totals gathered across progress updates; they are only logged once the scan
            // finishes.
            float sumInAll = 0f, sumInRunning = 0f;

            @Override
            public void onProgressUpdated(Object o) {
                accumulate((TaskProgress) o);
            }

            @Override
            public void onSucceeded(Object o) {
                sortAndNotify((List<HSAppUsageInfo>) o);
            }

            @Override
            public void onStarted() {
            }

            public void accumulate(TaskProgress progress) {
                HSAppUsageInfo info = progress.usageInfo;
                Logger3.info("libDevice", "appUsageInfo:" + info.getAppName() + " " + progress.index + "/" + progress.total + " ScoreInAllApps:" + info.getScoreInAllApps() + " ScoreInRunningApps:" + info.getScoreInRunningApps() + " SaveMinutes:" + info.getSaveMinutes());
                sumInAll += info.getScoreInAllApps();
                sumInRunning += info.getScoreInRunningApps();
            }

            public void sortAndNotify(final List<HSAppUsageInfo> result) {
                // Highest running-apps score first
                Collections.sort(result, new Comparator<HSAppUsageInfo>() {
                    @Override
                    public int compare(HSAppUsageInfo n, HSAppUsageInfo m) {
                        // Arguments are swapped to sort in descending order.
                        return Float.compare(m.getScoreInRunningApps(), n.getScoreInRunningApps());
                    }
                });
                notifyResult(result);
                Logger3.info("libDevice", "sumInAll:" + sumInAll + " sumInRunning:" + sumInRunning);
            }

            @Override
            public void onFailed(int code, Exception e) {
                AppUsageScanner.this.notifyError(code, e.getMessage());
            }
        });
        scanTask.execute(new HSAppFilter[]{filter});
    }

    /**
     * "Cancelled" with code 1 reaches listeners only if a scan was in progress. The task is
     * cancelled either way.
     */
    public void cancelScan() {
        notifyError(1, "Cancelled");
        if (scanTask != null) {
            scanTask.cancel(true);
        }
    }

    public void addListener(MobileUsageManager.AppUsageListener listener, Handler handler) {
        if (listener == null) return;
        listeners.put(listener, HandlerUtils.resolveHandler(handler));
    }

    public void release() {
        cancelScan();
        listeners.clear();
    }

    /**
     * compareAndSet makes the result and the error mutually exclusive. Whichever arrives first
     * clears scanning and notifies, and any later call does nothing.
     */
    private void notifyResult(final List<HSAppUsageInfo> result) {
        if (scanning.compareAndSet(true, false)) {
            for (final MobileUsageManager.AppUsageListener listener : listeners.keySet()) {
                Handler handler = listeners.get(listener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAppUsageLoaded(result);
                            }
                        }
                    });
                }
            }
            // Clears listeners after posting, so each listener hears at most once and must
            // register again for the next scan. The cancelScan inside release finds scanning
            // already false, so it posts no error.
            release();
        }
    }

    private void notifyError(final int code, final String message) {
        if (scanning.compareAndSet(true, false)) {
            for (final MobileUsageManager.AppUsageListener listener : listeners.keySet()) {
                Handler handler = listeners.get(listener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(code, message);
                            }
                        }
                    });
                }
            }
            release();
        }
    }

}
