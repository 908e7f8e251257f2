/*
 * A single background thread whose looper runs every posted Runnable in posting order, started
 * once when the class is first loaded.
 */
package com.selrotor.booster;

import android.os.Handler;
import android.os.HandlerThread;

public class CommonWorkerHandler {
    private static Handler handler;

    static {
        HandlerThread handlerThread = new HandlerThread("CommonWorker");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static void post(final Runnable runnable) {
        handler.post(runnable);
    }

    public static Handler getHandler() {
        return handler;
    }

}
