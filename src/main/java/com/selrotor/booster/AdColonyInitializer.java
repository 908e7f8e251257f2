/*
 * Configures the AdColony SDK using an app id and zone ids read from ConfigReader, and can later
 * push GDPR consent into the SDK's options. initialize returns at once after posting the configure
 * work to the given handler, and a Handler made on the calling thread carries the callback back.
 * The static initialized flag is the shared state: once a configure succeeds, later initialize
 * calls run the callback directly and isInitialized reports true. setGdprConsent runs on
 * ThreadManager's worker handler, separately from initialize.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;

import java.util.ArrayList;
import java.util.List;

public class AdColonyInitializer {

    /**
     * Set just before AdColony.configure and cleared in the finally block, whether configure
     * returns or throws.
     */
    private static boolean initializing = false;
    private static volatile boolean initialized = false;


    /**
     * 在 handler 的线程上初始化 Adcolony sdk，结束后 callback 被投递回调用线程
     *
     * @param callback 初始化结束后执行，可为 null
     */
    public static synchronized void initialize(final Application application, final Runnable callback,
            Handler handler) {
        // On this path the callback runs synchronously on the calling thread rather than being
        // posted, so it may run before initialize returns.
        if (initialized) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // Bound to the calling thread's Looper, so that thread must have one; every callback below
        // is posted through it.
        final Handler mainHandler = new Handler();
        if (!initialized) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the handler thread because an earlier posted task may
                    // already have configured the SDK; in that case only the callback is posted.
                    if (!initialized) {
                        List<String> list = new ArrayList<>();
                        String appId;

                        appId = ConfigReader.getString("", "adAdapter", "adcolonyrewardedvideo", "appid");

                        List<String>  rewardedvideoList = ConfigReader.getList("adAdapter", "adcolonyrewardedvideo",
                                "zoneids");
                        List<String>  interList = ConfigReader.getList("adAdapter", "adcolonyinterstitial",
                                "zoneids");

                        // Rewarded zones come first in the array passed to configure, then
                        // interstitial zones: rewarded [r1] and interstitial [i1, i2] give [r1,
                        // i1, i2]. Duplicates are kept.
                        if (rewardedvideoList != null && rewardedvideoList.size() > 0) {
                            list.addAll(rewardedvideoList);
                        }
                        if (interList != null && interList.size() > 0) {
                            list.addAll(interList);
                        }

                        // 如果没配置app id使用inter的app id做为公用app id
                        if (TextUtils.isEmpty(appId)) {
                            appId = ConfigReader.getString("", "adAdapter", "adcolonyinterstitial", "appid");
                        }

                        // If neither section has an app id, or no zone id is configured, configure
                        // is skipped and initialized stays false, but the callback is still
                        // posted, so a later initialize call tries again.
                        if (!initializing && AppContext.getApplication() != null
                                && !TextUtils.isEmpty(appId)
                                && list != null && list.size() > 0) {
                            initializing = true;
                            String[] mZoneList = new String[list.size()];
                            list.toArray(mZoneList);

                            try {
                                AdColonyAppOptions appOptions = new AdColonyAppOptions()
                                        .setGDPRConsentString(AdsManager2.getInstance().isGdprConsentGranted() ? "1" : "0")
                                        .setGDPRRequired(AdsManager2.getInstance().isGdprUser());
                                String traceId = AdTraceSession.start("adapter_init", "vendor", "ADCOLONY");
                                try {
                                    AdColony.configure(AppContext.getApplication(),
                                            appOptions, appId, mZoneList);
                                } finally {
                                    AdTraceSession.stop(traceId);
                                }
                                initialized = true;
                                AdLog.d("AdcolonyAdCommon", "adcolony reward has init");
                            } catch (Exception e) {
                                try {
                                    CrashReporter.getInstance().logException(e);
                                } catch (Throwable ignored) {
                                }
                            } finally {
                                initializing = false;
                                if (callback != null) {
                                    mainHandler.post(callback);
                                }
                            }
                        } else if (callback != null) {
                            mainHandler.post(callback);
                        }
                    } else if (callback != null) {
                        mainHandler.post(callback);
                    }
                }
            });
        }
    }


    /**
     * The work runs on the worker thread and changes options built from AdColony.getAppOptions(),
     * or from new options when that is null. Consent is encoded as "1" or "0". Errors are logged and reported but
     * never reach the caller.
     */
    public static synchronized void setGdprConsent(final boolean gdprConsent) {
        ThreadManager.getInstance().getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdColonyAppOptions options = AdColony.getAppOptions();
                    if (options == null) {
                        options = new AdColonyAppOptions();
                    }

                    // The GDPR-required flag is always re-read from AdsManager2, replacing
                    // whatever the options held before.
                    options.setGDPRConsentString(gdprConsent ? "1" : "0").setGDPRRequired(AdsManager2.getInstance().isGdprUser());
                    // setting options
                    String traceId = AdTraceSession.start("adapter_init_gdpr", "vendor", "ADCOLONY");
                    try {
                        AdColony.setAppOptions(options);
                    } finally {
                        AdTraceSession.stop(traceId);
                    }
                } catch (Exception e) {
                    AdLog.d("AdcolonyAdCommon", "JSONObject is exception = " + e.getMessage());
                    try {
                        CrashReporter.getInstance().logException(e);
                    } catch (Throwable ignored) {
                    }
                }
            }
        });
    }


    /**
     * Reflects only a configure that has finished successfully, not one that is still running.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
