package com.selrotor.booster;

import android.os.Handler;

/**
 * One pending session-end task: schedule() posts it with a delay on the given handler and
 * cancel() withdraws it if it has not run yet. A cancelled timer stays cancelled.
 */
public class SessionTimer {
    private Handler handler;
    private Runnable task;
    private boolean cancelled;

    public synchronized void schedule(Runnable runnable, int delayMillis, Handler handler) {
        if (cancelled) {
            return;
        }
        if (this.handler != null && task != null) {
            this.handler.removeCallbacks(task);
        }
        this.handler = handler;
        this.task = runnable;
        handler.postDelayed(runnable, delayMillis);
    }

    public synchronized void cancel() {
        cancelled = true;
        if (handler != null && task != null) {
            handler.removeCallbacks(task);
        }
        handler = null;
        task = null;
    }
}
