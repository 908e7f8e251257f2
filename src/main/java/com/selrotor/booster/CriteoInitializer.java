/*
 * Runs Criteo SDK initialization on a given handler and reports back when the attempt ends. After
 * one success, later calls skip the work and run the callback synchronously; otherwise the init is
 * timed by a trace and the callback is posted back whether it succeeded or failed, so callers must
 * check isInitialized.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.criteo.CriteoSdk;

public class CriteoInitializer {
    private static boolean initialized = false;

    public static synchronized void initialize(final Application application, final Runnable callback, final Handler handler) {
        if (initialized) {
            if (callback != null) {
                callback.run();
            }
        } else {
            // Created on the calling thread, so that thread needs a Looper, and the callback is
            // delivered there.
            final Handler callbackHandler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again on the handler thread because an earlier queued call may
                        // already have succeeded; the finally block still posts the callback then,
                        // including after the return.
                        if (!CriteoInitializer.initialized) {
                            AdLog.d("CriteoAdCommon", "initialize");

                            String traceId = AdTraceSession.startTrace("adapter_init", "vendor", "CRITEO");
                            try {
                                CriteoSdk.init(application);
                            } finally {
                                AdTraceSession.endTrace(traceId);
                            }
                            CriteoInitializer.initialized = true;
                            return;
                        }
                    } catch (Throwable t) {
                        AdLog.i("CriteoAdCommon", "init exception:  " + Log.getStackTraceString(t));
                        try {
                            CrashReporter.getInstance().report(t);
                        } catch (Throwable th) {
                        }
                    } finally {
                        if (callback != null) {
                            callbackHandler.post(callback);
                        }
                    }
                }
            });
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
