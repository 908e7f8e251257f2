package com.selrotor.booster;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer on the main thread. A runnable started without a delay still runs later, from
 * the main loop, so callers never see it run inside their own call. cancel() drops it if it has not
 * run yet; each timer holds one runnable at a time.
 */
public class CountdownTimer {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Runnable pending;

    public void start(Runnable runnable) {
        start(runnable, 0);
    }

    public void schedule(Runnable runnable) {
        start(runnable, 0);
    }

    public synchronized void start(final Runnable runnable, int delayMillis) {
        cancel();
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (CountdownTimer.this) {
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                }
                runnable.run();
            }
        };
        MAIN.postDelayed(pending, Math.max(0, delayMillis));
    }

    public synchronized void cancel() {
        if (pending != null) {
            MAIN.removeCallbacks(pending);
            pending = null;
        }
    }
}
