package com.selrotor.booster;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one task on the main thread once a delay has passed, unless it is cancelled first. Starting
 * the timer again replaces the task still waiting, so at most one task is pending.
 */
public class CountdownTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    /**
     * Runs the task on the main thread as soon as possible, but never inside this call.
     */
    public void start(Runnable task) {
        start(task, 0L);
    }

    public void start(final Runnable task, long delayMillis) {
        cancel();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                task.run();
            }
        };
        handler.postDelayed(pending, Math.max(0L, delayMillis));
    }

    /**
     * Drops the pending task; does nothing once it has run.
     */
    public void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
