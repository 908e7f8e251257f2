package com.selrotor.booster;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Threads shared by the ad code: the main thread and one worker thread with a Looper, so work
 * posted there may itself create Handlers.
 */
public class ThreadManager {
    private static volatile ThreadManager instance;

    private final Handler mainHandler;
    private final Handler workHandler;

    private ThreadManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread thread = new HandlerThread("AdWorker");
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        workHandler.post(runnable);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * SDK init results are handed back on the main thread, where the ad callers live.
     */
    public Handler getCallbackHandler() {
        return mainHandler;
    }

    public Handler getHandler() {
        return workHandler;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    public Handler getWorkerHandler() {
        return workHandler;
    }

    public Handler getBackgroundHandler() {
        return workHandler;
    }

    /**
     * Debug builds fail fast on a call from the wrong thread; release builds only log it.
     */
    public void assertMainThread(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (AppContext2.debugMode) {
                throw new IllegalStateException(message);
            }
            Logger3.error("ThreadManager", message);
        }
    }
}
