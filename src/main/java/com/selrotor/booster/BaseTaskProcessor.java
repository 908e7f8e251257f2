/*
 * Base for a task on one package. start records the package and callback, rebuilds the steps,
 * opens the package's app details screen and arms a main-looper timeout; subclasses feed
 * accessibility events to the steps in onEvent and end the run with succeed or finish. The running
 * flag allows one run at a time: start flips it from false to true, and only the first succeed or
 * finish flips it back, so each run reports at most one result and then clears its callback.
 * Timeout messages end the run with code 6 for the overall time or code 5 when Settings is not
 * reached.
 */
package com.selrotor.booster;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.accessibility.AccessibilityEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseTaskProcessor {
    private final AtomicBoolean ready = new AtomicBoolean(false);
    protected final AtomicBoolean running = new AtomicBoolean(false);
    public Callback callback;
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private volatile boolean stopped;
    /**
     * Default used until setTimeout changes it; start multiplies it by 1000 to get the delay in
     * milliseconds.
     */
    public int timeoutSeconds = 5;//seconds
    protected String packageName;
    /**
     * Message 1 is armed by start; message 2 is armed by subclasses after they relaunch Settings
     * because another app is in front.
     */
    protected Handler timeoutHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Logger3.d("libDevice","------------------>MSG_TASK_TIME_OUT");
                    finish(6, "Time Out");
                    break;
                case 2:
                    Logger3.d("libDevice","--------->MSG_SETTING_IS_LOCKED");
                    finish(5, "Can't open setting,is locked?");
                    break;
            }
            return true;
        }
    });

    public abstract void onEvent(AccessibilityEvent event);

    /**
     * Rebuilt again in start, so each run begins with steps whose handled flag is false and whose
     * attempt count is zero.
     */
    protected List<AccessibilityStep> checks = createChecks();

    public BaseTaskProcessor() {
        ready.set(false);
    }

    public void setTimeout(int timeoutSeconds) {
        // Example: 3, 0 or a negative value all become 5, while 10 is kept, giving a 10000 ms
        // timer.
        if (timeoutSeconds > 3) {//only values above 3 seconds are used
            this.timeoutSeconds = timeoutSeconds;
        }
        else{
            this.timeoutSeconds = 5;
        }
    }

    public synchronized void start(String pkgName, final Callback callback) {
        // A second start during a run leaves its state untouched and reports onFailed with code 2
        // through the handler from HandlerUtils.resolveHandler instead of calling the callback
        // directly.
        if (!running.compareAndSet(false, true)) {
            HandlerUtils.resolveHandler((Handler) null).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        try {
                            callback.onFailed(2, "already running");
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            if (Logger3.isDebugging()) {
                                throw e;
                            }
                        }
                    }
                }
            });
        } else {
            stopped = false;
            this.callback = callback;
            packageName = pkgName;
            // Fresh steps matter because the controller reuses one processor for every package in
            // a batch.
            checks = createChecks();
            SettingLaunchpad.launchAppDetails(packageName);
            // Clears timers left from an earlier run before arming the new timeout.
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.sendEmptyMessageDelayed(1, timeoutSeconds * 1000);
        }
    }

    public void cancel() {
        finish(1, "Canceled");
    }

    protected void finish(final int error, final String cause) {
        // Timers are removed even when no run is active, so a late cancel still clears pending
        // messages.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (running.compareAndSet(true, false)) {
            if (callback != null) {
                try {
                    callback.onFailed(error, cause);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    if (Logger3.isDebugging()) {
                        throw e;
                    }
                }
                callback = null;
            }
        }
    }

    protected void succeed() {
        timeoutHandler.removeCallbacksAndMessages(null);
        if (running.compareAndSet(true, false)) {
            if (callback != null) {
                try {
                    callback.onSucceeded();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    if (Logger3.isDebugging()) {
                        throw e;
                    }
                }
                callback = null;
            }
        }
    }


    public abstract List<AccessibilityStep> createChecks();

    /**
     * Each run reports through exactly one of these methods, called from finish or succeed.
     */
    public interface Callback {
        void onSucceeded();

        void onFailed(int error, String cause);
    }
}
