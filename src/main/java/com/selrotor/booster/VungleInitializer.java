/*
 * Initializes the Vungle SDK once for VungleManager. If initialization is already done, init runs
 * the completion immediately on the caller's thread. Otherwise it posts the work to the dispatch
 * handler, which looks for an app id under the interstitial, rewarded-video and banner config keys
 * in that order, calls Vungle.init, and on every outcome posts the completion back to the thread
 * that called init. The initialized flag is set only on success, so a completion learns whether
 * initialization worked by calling isInitialized.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;

public class VungleInitializer {

    /**
     * volatile so a write from the SDK callback thread is seen by other threads; it is also read
     * under the class lock.
     */
    static private volatile boolean initialized = false;

    /**
     * The lock covers only the check and the posting; the SDK initialization runs later on the
     * dispatch handler.
     */
    public static synchronized void init(final Application app, final Runnable completion, final Handler dispatch) {

        if (initialized) {
            if (completion != null) {
                // This path runs the completion synchronously, while every other path posts it.
                completion.run();
            }
            return;
        }

        // Bound to the calling thread's Looper, so the completion runs on the thread that called
        // init; that thread must have a Looper or this constructor throws.
        final Handler callbackHandler = new Handler();

        dispatch.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again because an earlier posted run may already have succeeded by
                    // the time this one executes.
                    if (!initialized) {

                        AdLog.d("VungleAdCommon", "initialize");

                        // Takes the first non-empty app id: interstitial, then rewarded video,
                        // then banner.
                        String app_uuid = ConfigReader.getString("", new String[]{"adAdapter", "vungleinterstitial", "appid"});
                        if (TextUtils.isEmpty(app_uuid)) {
                            app_uuid = ConfigReader.getString("", new String[]{"adAdapter", "vunglerewardedvideo", "appid"});
                        }
                        if (TextUtils.isEmpty(app_uuid)) {
                            app_uuid = ConfigReader.getString("", new String[]{"adAdapter", "vunglebanner", "appid"});
                        }

                        if (!TextUtils.isEmpty(app_uuid)) {
                            final String traceId = AdTraceSession.start("adapter_init_async", "vendor", "VUNGLE");
                            Vungle.init(app_uuid, app.getApplicationContext(), new InitCallback() {
                                @Override
                                public void onSuccess() {
                                    AdTraceSession.end(traceId);
                                    // The consent update is posted to another handler, so it may
                                    // still be pending when the flag is set and the completion
                                    // posted.
                                    updateGdprConsent(AdsManager2.getInstance().isGdprConsentGranted());
                                    initialized = true;
                                    if (completion != null) {
                                        callbackHandler.post(completion);
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    // Failure leaves initialized false, so the completion's
                                    // isInitialized check takes the failure path.
                                    AdTraceSession.end(traceId);
                                    if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                                        AdLog.w(this.getClass().getSimpleName(), throwable.getMessage());
                                    }
                                    if (completion != null) {
                                        callbackHandler.post(completion);
                                    }
                                }

                                @Override
                                public void onAutoCacheAdAvailable(String placementId) {
                                }
                            });
                        } else {
                            // Without an app id the SDK is not called, and the completion still
                            // runs, seeing initialized as false.
                            if (completion != null) {
                                callbackHandler.post(completion);
                            }
                        }

                    }
                } catch (Throwable ta) {
                    // Any throwable is logged and recorded, and the completion is still posted so
                    // the caller is not left waiting.
                    AdLog.e("VungleAdCommon", "init exception:  " + Log.getStackTraceString(ta));
                    try {
                        CrashReporter.getInstance().recordException(ta);
                    } catch (Throwable unused) {
                        // Ignore
                    }
                    if (completion != null) {
                        callbackHandler.post(completion);
                    }
                }
            }
        });

    }

    /**
     * Posts the update to the ThreadManager handler: true maps to OPTED_IN and false to OPTED_OUT.
     * Exceptions are recorded and swallowed, and the trace session always ends.
     */
    public static synchronized void updateGdprConsent(final boolean consent) {
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                final String traceId = AdTraceSession.start("adapter_init_gdpr", "vendor", "VUNGLE");
                try {
                    Vungle.updateConsentStatus(consent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, "");
                    if (AdLog.isDebugEnabled()) {
                        final Vungle.Consent vungleConsent = Vungle.getConsentStatus();
                        AdLog.d("VungleAdCommon", vungleConsent == null ? "null" : vungleConsent.name());
                    }
                } catch (Throwable ta) {
                    try {
                        CrashReporter.getInstance().recordException(ta);
                    } catch (Throwable unused) {
                        // ignore
                    }
                } finally {
                    AdTraceSession.end(traceId);
                }
            }
        });
    }

    /**
     * Synchronized on the same class lock as init.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
