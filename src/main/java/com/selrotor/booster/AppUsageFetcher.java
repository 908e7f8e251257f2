package com.selrotor.booster;

import android.os.Handler;

import com.tormerio.device.common.HSAppFilter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one AppUsageTask reading off the caller's thread and reports it back on the caller's
 * looper. A stopped fetch reports nothing.
 */
public class AppUsageFetcher {
    private final AtomicBoolean running = new AtomicBoolean(false);
    private AppUsageTask.Callback listener;

    public void setListener(AppUsageTask.Callback listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * @param filter which apps are reported back; null for all of them
     * @param info   the device state from now on
     */
    public void start(HSAppFilter filter, UsageDatabase.ExtraInfo info) {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        final Handler handler = HandlerUtils.resolveHandler(null);
        final AppUsageTask task = new AppUsageTask(filter != null ? filter : new HSAppFilter().withAllApps(), info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    task.run();
                } catch (Exception e) {
                    failure = e;
                }
                final Exception error = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!running.compareAndSet(true, false) || listener == null) {
                            return;
                        }
                        if (error == null) {
                            listener.onUsageLoaded(task.getApps(), task.getMobileTraffic());
                        } else {
                            listener.onError(4, error.getMessage());
                        }
                    }
                });
            }
        }, "AppUsageFetcher").start();
    }

    public void stop() {
        running.set(false);
    }
}
