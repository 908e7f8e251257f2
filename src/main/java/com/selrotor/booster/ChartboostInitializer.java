/*
 * Starts the Chartboost SDK once per process and forwards GDPR consent to it, doing the SDK calls
 * on a work handler. initialize reads the app id and signature from the config, trying the
 * interstitial section first and then the rewarded-video section, and it also needs a current top
 * activity. If any of these is missing, it gives up without setting initialized, so a later call
 * tries again. When not yet initialized, the callback is posted back to the calling thread whether
 * start succeeded, was skipped or threw; when already initialized, it runs at once on the caller's
 * thread.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostConstants;

public class ChartboostInitializer {
    private final static String logTag = ChartboostInitializer.class.getSimpleName();
    /**
     * volatile so that the work thread's write is seen by isInitialized and by the early check in
     * initialize.
     */
    private static volatile boolean initialized = false;

    public static synchronized void setGdprConsent(final boolean consent) {

        // Consent is applied asynchronously on the work handler, and callers get no result; data
        // collection is restricted when consent is false.
        ThreadManager.getInstance().getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                String appLovinPerfTrace = AdTraceSession.startTrace("adapter_init_gdpr", "vendor", "CHARTBOOST");
                try {
                    Chartboost.restrictDataCollection(AppContext.getContext(), !consent);
                } finally {
                    AdTraceSession.stopTrace(appLovinPerfTrace);
                }
            }
        });
    }

    public static synchronized void initialize(final Application application, final Runnable callback, final Handler workHandler) {
        if (initialized) {
            if (callback != null) {
                callback.run();
            }
        } else {
            // A Handler built with no arguments binds to the calling thread's Looper, so the
            // callback comes back on the thread that called initialize.
            final Handler callbackHandler = new Handler();

            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Re-checked on the work thread because a second initialize call can queue
                        // another runnable before the first one sets the flag.
                        if (initialized) return;
                        String appId = ConfigReader.getString("", new String[]{"adAdapter", "chartboostinterstitial", "appid"});
                        String appsignature = ConfigReader.getString("", new String[]{"adAdapter", "chartboostinterstitial", "appsignature"});
                        // If either interstitial value is empty, both are replaced by the
                        // rewarded-video values, so the id and the signature always come from the
                        // same section.
                        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appsignature)) {
                            appId = ConfigReader.getString("", new String[]{"adAdapter", "chartboostrewardedvideo", "appid"});
                            appsignature = ConfigReader.getString("", new String[]{"adAdapter", "chartboostrewardedvideo", "appsignature"});
                        }
                        final Activity activity = AppContext.getTopActivity();
                        // With no top activity to start Chartboost with, initialization is skipped
                        // and initialized stays false.
                        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appsignature) || activity == null) {
                            return;
                        }

                        String appLovinPerfTrace = AdTraceSession.startTrace("adapter_init", "vendor", "CHARTBOOST");
                        try {
                            Chartboost.startWithAppId(activity, appId, appsignature);
                            Chartboost.setAdTypes(ChartboostConstants.ChartboostAdTypes.ALL);
                            // Ads are cached only when asked for, as ChartboostInterstitialManager
                            // does through cacheInterstitial.
                            Chartboost.setAutoCacheAds(false);
                        } finally {
                            AdTraceSession.stopTrace(appLovinPerfTrace);
                        }

                        // Set only when all three start calls returned without throwing.
                        initialized = true;
                    } catch (Throwable e) {
                        AdLog.debug(logTag, "init exception:  " + Log.getStackTraceString(e));
                        try {
                            CrashReporter.getInstance().logException(e);
                        } catch (Throwable ignored) {
                        }
                    } finally {
                        // Runs on every outcome of the work runnable, including the early returns
                        // and caught exceptions.
                        if (callback != null) {
                            callbackHandler.post(callback);
                        }
                    }
                }
            });
        }
    }


    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
