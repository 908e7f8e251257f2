/*
 * Initializes the Unity Ads SDK once per process and pushes the GDPR consent into its metadata.
 * initialize runs on the given background handler and picks a game id from the interstitial,
 * rewarded-video and banner config sections, in that order. It then initializes the SDK against
 * the current activity, in test mode when debug logging is on, forwards the consent from
 * AdsManager2 and sets the flag. completed is posted back to the calling thread in every outcome.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityInitializer {
    private static volatile boolean initialized = false;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void setGdprConsent(final boolean consent) {
        // Runs later on the shared background handler, so the method returns before the consent is
        // committed.
        ThreadManager.getInstance().getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                MetaData gdprMetaData = new MetaData(AppContext.getContext());
                // The trace session spans only setting the value. commit runs after it ends, and a
                // commit failure goes to the crash reporter.
                final String requestToken = AdTraceSession.start("adapter_init_gdpr", "vendor", "UNITY");
                try {
                    gdprMetaData.set("gdpr.consent", consent);
                } finally {
                    AdTraceSession.end(requestToken);
                }
                try {
                    gdprMetaData.commit();
                } catch (Throwable th) {
                    try {
                        CrashReporter.getInstance().report(th);
                    } catch (Throwable ignoredException) {
                    }
                }
            }
        });
    }

    public synchronized static void initialize(Application application, final Runnable completed, Handler backgroundHandler) {
        if (initialized) {
            if (null != completed) {
                completed.run();
            }
        } else {
            // Bound to the calling thread's Looper, which is where completed will run.
            final Handler handler = new Handler();

            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!initialized) {
                            AdLog.logDebug("UnityAdCommon", "initialize");

                            String appid = ConfigReader.getString("", new String[]{"adAdapter", "unityinterstitial", "gameid"});
                            if (TextUtils.isEmpty(appid)) {
                                appid = ConfigReader.getString("", new String[]{"adAdapter", "unityrewardedvideo", "gameid"});
                            }
                            // For example, an empty interstitial gameid and an empty
                            // rewarded-video gameid fall through to the banner gameid; if all
                            // three are empty, nothing is initialized.
                            if (TextUtils.isEmpty(appid)) {
                                appid = ConfigReader.getString("", new String[]{"adAdapter", "unitybanner", "gameid"});
                            }

                            if (!TextUtils.isEmpty(appid) && !UnityAds.isInitialized()) {
                                // With no current activity the SDK is not initialized and
                                // initialized stays false, so a later call tries again, and
                                // completed is still posted.
                                if (AppContext.getActivity() != null) {
                                    if (AdLog.isDebug()) {
                                        final String request = AdTraceSession.start("adapter_init", "vendor", "UNITY");
                                        try {
                                            UnityAds.initialize(AppContext.getActivity(), appid, null, true);
                                        } finally {
                                            AdTraceSession.end(request);
                                        }
                                    } else {

                                        final String request = AdTraceSession.start("adapter_init", "vendor", "UNITY");
                                        try {
                                            UnityAds.initialize(AppContext.getActivity(), appid, null);
                                        } finally {
                                            AdTraceSession.end(request);
                                        }
                                    }

                                    // setGdprConsent only posts another task, so the consent
                                    // commit happens after this runnable finishes.
                                    setGdprConsent(AdsManager2.getInstance().isGdprConsentGranted());

                                    initialized = true;
                                }
                            }
                        }
                    } catch (Throwable th) {
                        AdLog.logError("UnityAdCommon", "init exception:  " + Log.getStackTraceString(th));
                        try {
                            CrashReporter.getInstance().report(th);
                        } catch (Throwable ignoredException) {
                        }
                    } finally {
                        if (completed != null) {
                            handler.post(completed);
                        }
                    }
                }
            });

        }
    }

}
