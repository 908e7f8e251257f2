/*
 * Runs the one-time InMobi SDK setup shared by the InMobi managers and records whether it has
 * finished. initialize posts the work to the caller's worker handler, reads an account id from
 * adapter config, initialises the SDK with a GDPR consent object and sets the static flag. Once
 * that work is posted, the completion callback is always posted back to the thread that called
 * initialize, even after a failure, so callers must check isInitialized. setGdprConsent sends a
 * later consent change to the SDK on the shared ThreadManager thread.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.inmobi.sdk.InMobiSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiCommon {
    /**
     * Volatile, so the write made on the worker thread is seen by isInitialized callers on other
     * threads.
     */
    private static volatile boolean initialized = false;


    public static synchronized void initialize(final Application application, final Runnable initCompleteCB, final Handler workHandler) {
        // When setup is already done, the callback runs synchronously on the calling thread
        // instead of being posted.
        if (initialized) {
            if (initCompleteCB != null) {
                initCompleteCB.run();
            }
            return;
        }
        // Binds to the calling thread's Looper; a no-argument Handler throws on a thread without
        // one, so initialize must be called from a Looper thread.
        final Handler mainHandler = new Handler();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // This second check is needed because several calls can queue runnables before
                    // the first one finishes. Later runnables return here, but the finally block
                    // still posts their callbacks.
                    if (initialized) {
                        return;
                    }
    
                    AdLog.debug("InmobiAdCommon", "initialize");
    
                    // The account id is looked up under the banner key, then the interstitial key,
                    // then the native key; the first non-empty value wins.
                    String accountid = ConfigReader.getString("", "adAdapter", "inmobibanner", "accountid");
                    if (TextUtils.isEmpty(accountid)) {
                        accountid = ConfigReader.getString("", "adAdapter", "inmobiinterstitial", "accountid");
                    }
                    if (TextUtils.isEmpty(accountid)) {
                        accountid = ConfigReader.getString("", "adAdapter", "inmobinative", "accountid");
                    }
    
                    // With no account id under any key, the SDK call is skipped, yet the flag
                    // below is still set, so the managers treat setup as done.
                    if (!TextUtils.isEmpty(accountid)) {
                        // Initialize the SDK
                        JSONObject consentObject = new JSONObject();
                        // Consent availability comes from the app-wide GDPR setting, and the gdpr
                        // field is always 1.
                        consentObject.put("gdpr_consent_available", AdsManager2.getInstance().isGdprConsentGranted());
                        consentObject.put("gdpr", 1);
                        String bannerTraceId = AdTraceSession.begin("adapter_init", "vendor", "INMOBI");
                        try {
                            InMobiSdk.init(application.getApplicationContext(), accountid, consentObject);
                        } finally {
                            AdTraceSession.end(bannerTraceId);
                        }
                    }
                    initialized = true;
                } catch (Throwable e) {
                    AdLog.error("InmobiAdCommon", "init exception:  " + Log.getStackTraceString(e));
                    try {
                        CrashReporter.getInstance().logException(e);
                    } catch (Throwable e1) {
                    }
                } finally {
                    if (initCompleteCB != null) {
                        mainHandler.post(initCompleteCB);
                    }
                }
            }
        });
    }


    public static synchronized void setGdprConsent(final boolean consent) {
        // The update is posted to the shared ThreadManager handler; synchronized covers only the
        // posting, not the SDK call itself.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("gdpr_consent_available", consent);
                    json.put("gdpr", 1);
                    String bannerTraceId = AdTraceSession.begin("adapter_init_gdpr", "vendor", "INMOBI");
                    try {
                        InMobiSdk.updateGDPRConsent(json);
                    } finally {
                        AdTraceSession.end(bannerTraceId);
                    }
                } catch (JSONException e) {
                    AdLog.debug("InmobiAdCommon", "JSONObject is exception = " + e.getMessage());
                    try {
                        CrashReporter.getInstance().logException(e);
                    } catch (Throwable thr) {
                    }
                }
            }
        });
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
