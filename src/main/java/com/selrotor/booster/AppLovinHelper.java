/*
 * Initializes the AppLovin SDK once, sets its GDPR consent flag, and maps AppLovin error codes to
 * readable names. initializeSdk runs setup on initHandler's thread, applies the consent state from
 * AdsManager2 right after the SDK starts, and posts onInit back to the calling thread whether or
 * not setup succeeded. initialized is set only when both steps complete.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinHelper {
    private static volatile boolean initialized = false;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void initializeSdk(final Application application, final Runnable onInit, final Handler initHandler) {
        if (initialized) {
            // Already initialized: onInit runs immediately on the caller's thread, inside the
            // class lock.
            if (onInit != null) {
                onInit.run();
            }
        } else {
            // mainHandler posts onInit back to the calling thread
            final Handler mainHandler = new Handler();
            // The calling thread needs a Looper for mainHandler; setup itself runs on
            // initHandler's thread.
            initHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Re-checked because more than one call can post setup before the first
                        // finishes.
                        if (!initialized) {
                            AdLog.d("ApplovinAdCommon", "initialize");
                            String traceId = AdTraceSession.begin("adapter_init", "vendor", "APPLOVIN");
                            try {
                                AppLovinSdk.initializeSdk(application.getApplicationContext());
                            } finally {
                                AdTraceSession.end(traceId);
                            }
                            // Consent uses the state AdsManager2 holds at this moment; a throw
                            // here leaves initialized false.
                            setGdprConsent(AdsManager2.getInstance().isGdprConsentGranted());
                            initialized = true;
                        }
                    } catch (Throwable th) {
                        // Any Throwable, including Errors, is caught, logged with its stack trace
                        // and reported, leaving initialized false so a later call retries.
                        AdLog.i("ApplovinAdCommon", "init exception:  " + Log.getStackTraceString(th));
                        try {
                            CrashReporter.getInstance().logException(th);
                        } catch (Throwable e) {}
                    } finally {
                        if (onInit != null) {
                            mainHandler.post(onInit);
                        }
                    }
                }
            });
        }
    }

    /**
     * Also callable on its own; it holds the class lock, so it cannot overlap isInitialized or the
     * synchronous part of initializeSdk.
     */
    public static synchronized void setGdprConsent(boolean isConsentGranted) {
        String traceId = AdTraceSession.begin("adapter_init_gdpr", "vendor", "APPLOVIN");
        try {
            AppLovinPrivacySettings.setHasUserConsent(isConsentGranted, AppContext.getContext());
        } finally {
            AdTraceSession.end(traceId);
        }
    }

    public static String getErrorMessage(int errorCode) {
        String ret;
        // Codes fall into general, video precache, incentivized and native groups; for example
        // -103 gives "NO_NETWORK", 204 gives "NO_FILL", and any code not listed gives
        // "UNSPECIFIED_ERROR".
        switch (errorCode) {
            case -102:
                ret = "FETCH_AD_TIMEOUT";
                break;
            case -8:
                ret = "INVALID_AD_TOKEN";
                break;
            case -900:
                ret = "INVALID_URL";
                break;
            case -7:
                ret = "INVALID_ZONE";
                break;
            case -103:
                ret = "NO_NETWORK";
                break;
            case -22:
                ret = "SDK_DISABLED";
                break;
            case -6:
                ret = "UNABLE_TO_RENDER_AD";
                break;
            case -800:
                ret = "INVALID_RESPONSE";
                break;
            // Video related
            case -202:
                ret = "UNABLE_TO_PRECACHE_VIDEO_RESOURCES";
                break;
            case -200:
                ret = "UNABLE_TO_PRECACHE_RESOURCES";
                break;
            case -201:
                ret = "UNABLE_TO_PRECACHE_IMAGE_RESOURCES";
                break;
            //Incentivized
            case -300:
                ret = "INCENTIVIZED_NO_AD_PRELOADED";
                break;
            case -500:
                ret = "INCENTIVIZED_SERVER_TIMEOUT";
                break;
            case -400:
                ret = "INCENTIVIZED_UNKNOWN_SERVER_ERROR";
                break;
            case -600:
                ret = "INCENTIVIZED_USER_CLOSED_VIDEO";
                break;
            case -702:
                ret = "NATIVE_AD_IMPRESSION_ALREADY_TRACKED";
                break;
            case -700:
                ret = "UNABLE_TO_PREPARE_NATIVE_AD";
                break;
            // Misc
            case 204:
                ret = "NO_FILL";
                break;
            default:
                ret = "UNSPECIFIED_ERROR";
                break;
        }
        return ret;
    }
}
