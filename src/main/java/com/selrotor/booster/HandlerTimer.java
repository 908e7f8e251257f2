/*
 * Runs a task through an android Handler after a delay, optionally repeating, and lets it be
 * cancelled. Scheduling wraps the task in a runnable that checks the cancelled flag and the
 * current scheduledTask before each run. Cancel therefore stops both the pending post and any
 * further repeats.
 */
package com.selrotor.booster;

import android.os.Handler;

public class HandlerTimer {

    private long intervalMs;
    private long delayMs;
    private boolean repeat;
    private boolean cancelled;

    private Runnable scheduledTask;
    private Handler handler;

    public void cancel() {
        cancelled = true;
        if (handler != null) {
            handler.removeCallbacks(scheduledTask);
        }
        scheduledTask = null;
    }

    /**
     * 通过当前线程的 Handler 投递执行，不延迟、不重复。
     *
     * @param runnable
     */
    public void schedule(Runnable runnable) {
        // new Handler() binds to the calling thread's Looper, so schedule must be called on a
        // thread that has one.
        scheduleWith(0, 0, false, new Handler(), runnable);
    }

    private void scheduleWith(int delayMs, int intervalMs, boolean repeat, Handler handler, final Runnable task) {
        this.intervalMs = intervalMs;
        this.delayMs = delayMs;
        this.repeat = repeat;
        this.handler = handler;
        this.cancelled = false;
        scheduledTask = new Runnable() {
            @Override
            public void run() {
                // The check lets a cancelled timer skip a run that still reaches the handler.
                if (!cancelled && scheduledTask != null) {
                    task.run();
                    if (HandlerTimer.this.repeat) {
                        // Each repeat is posted only after the task returns, so the interval runs
                        // from the end of one run to the start of the next.
                        HandlerTimer.this.handler.postDelayed(scheduledTask, HandlerTimer.this.intervalMs);
                    }
                }
            }
        };
        this.handler.postDelayed(scheduledTask, delayMs);
    }
}
