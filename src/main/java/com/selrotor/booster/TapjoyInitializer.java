/*
 * Connects the Tapjoy SDK once per process and records success in a shared flag. initialize runs
 * the connect attempt on the given background handler, then posts completed back to the calling
 * thread once that attempt has been issued, whether or not it succeeds. The app key comes from the
 * interstitial config section, falling back to the rewarded-video section.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class TapjoyInitializer {
    /**
     * Set only by onConnectSuccess; read under the class lock by isInitialized and rechecked on
     * the background thread.
     */
    private static volatile boolean initialized = false;

    public static synchronized void initialize(final Application application, final Runnable completed, Handler backgroundHandler) {
        if (initialized) {
            // When already connected, completed runs synchronously on the calling thread instead
            // of being posted.
            if (completed != null) {
                completed.run();
            }
        } else {
            // Created on the calling thread, so that thread needs a Looper, and completed later
            // runs there.
            final Handler mainHandler = new Handler();

            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!initialized) {
                            AdLog.logDebug("TapjoyAdCommon", "initialize ：isDebugging ：" + AdLog.isDebug());
                            Tapjoy.setDebugEnabled(AdLog.isDebug());
                            String appkey = ConfigReader.getString("", new String[]{"adAdapter", "tapjoyinterstitial", "appkey"});
                            if (TextUtils.isEmpty(appkey)) {
                                appkey = ConfigReader.getString("", new String[]{"adAdapter", "tapjoyrewardedvideo", "appkey"});
                            }
                            // Connect is skipped when no key is configured or the SDK already
                            // reports a connection. initialized then stays false, so a later call
                            // tries again.
                            if (!TextUtils.isEmpty(appkey) && !Tapjoy.isConnected()) {
                                Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", AdLog.isDebug());
                                final String requestToken = AdTraceSession.start("adapter_init_async", "vendor", "TAPJOY");

                                Tapjoy.connect(application, appkey, connectFlags,new TJConnectListener() {
                                    @Override
                                    public void onConnectSuccess() {
                                        AdTraceSession.end(requestToken);
                                        AdLog.logError("TapjoyAdCommon", "Tapjoy onConnect Success");
                                        // completed may already have run by now, since it is
                                        // posted as soon as connect returns.
                                        initialized = true;
                                    }

                                    @Override
                                    public void onConnectFailure() {
                                        AdTraceSession.end(requestToken);
                                        AdLog.logError("TapjoyAdCommon", "Tapjoy onConnect Failed");

                                    }
                                });
                            }
                        }
                    } catch (Throwable th) {
                        AdLog.logError("TapjoyAdCommon", "init exception:  " + Log.getStackTraceString(th));
                        try {
                            CrashReporter.getInstance().report(th);
                        } catch (Throwable ignored) {
                        }
                    } finally {
                        // Posted in every outcome of the runnable, including an exception or an
                        // empty key.
                        if (completed != null) {
                            mainHandler.post(completed);
                        }
                    }
                }
            });

        }
    }

    public static synchronized void setGdprConsent(final boolean consent) {
        // The trace session ends in finally even if subjectToGDPR throws, and the exception still
        // reaches the caller.
        final String requestToken = AdTraceSession.start("adapter_init_gdpr", "vendor", "TAPJOY");
        try {
            Tapjoy.subjectToGDPR(consent);
        } finally {
            AdTraceSession.end(requestToken);
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
