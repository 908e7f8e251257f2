/*
 * Tracks two separate ironSource SDK setups: one for banners and one demand-only setup for
 * rewarded video and interstitial, each with its own volatile flag. Both initialize methods work
 * the same way. If their flag is already set, they run the callback directly. Otherwise they post
 * the work to the given worker handler, read an app key from adapter config, set GDPR consent and
 * call the SDK with the activity from AppContext. Once work is posted, the callback is posted back
 * to the calling thread whether or not setup succeeded, so callers must read the matching flag to
 * learn the result.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;

public class IronsourceCommon {
    private static volatile boolean rewardedVideoInitialized = false;

    private static volatile boolean bannerInitialized = false;


    public static synchronized void initializeBanner(final Application application, final Runnable initCompleteCB, final Handler workHandler) {
        // With setup already done, the callback runs synchronously on the calling thread.
        if (bannerInitialized) {
            if (initCompleteCB != null) {
                initCompleteCB.run();
            }
            return;
        }
        // Binds to the calling thread's Looper, so initializeBanner must be called from a thread
        // that has one.
        final Handler mainHandler = new Handler();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Rechecks because several queued runnables may run after the first has
                    // already set the flag; the finally block still posts their callbacks.
                    if (bannerInitialized) {
                        return;
                    }

                    AdLog.debug("IronsourceAdCommon", "initialize");

                    String bannerappkey = ConfigReader.getString("", "adAdapter", "ironsourcebanner", "appkey");
                    // Setup needs both an app key and a current activity. If either is missing,
                    // the flag stays false without an exception, the callback still fires, and a
                    // later call can retry.
                    if (!TextUtils.isEmpty(bannerappkey) && AppContext.getActivity() != null) {

                        // Initialize the SDK
                        IronSource.setConsent(AdsManager2.getInstance().isGdprConsentGranted());
                        String bannerTraceId = AdTraceSession.begin("adapter_init", "vendor", "IRONSOURCEBANNER");
                        try {
                            // Initialises the SDK for the banner unit only, using the activity
                            // from AppContext.
                            IronSource.init(AppContext.getActivity(), bannerappkey, IronSource.AD_UNIT.BANNER);
                        } finally {
                            AdTraceSession.end(bannerTraceId);
                        }
                        // The flag is set only after the SDK call returns without throwing.
                        bannerInitialized = true;
                    }
                } catch (Throwable e) {
                    // After an exception the flag stays false, and the error is logged and
                    // reported to the crash reporter.
                    AdLog.error("IronsourceAdCommon", "init exception:  " + Log.getStackTraceString(e));
                    try {
                        CrashReporter.getInstance().logException(e);
                    } catch (Throwable e2) {
                    }
                } finally {
                    if (initCompleteCB != null) {
                        mainHandler.post(initCompleteCB);
                    }
                }

            }
        });
    }

    public static synchronized boolean isBannerInitialized() {
        return bannerInitialized;
    }


    public static synchronized void initializeRewardedVideo(final Application application, final Runnable initCompleteCB, final Handler workHandler) {
        if (rewardedVideoInitialized) {
            if (initCompleteCB != null) {
                initCompleteCB.run();
            }
            return;
        }
        // Like the banner path, this needs a Looper on the calling thread.
        final Handler mainHandler = new Handler();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rewardedVideoInitialized) {
                        return;
                    }

                    AdLog.debug("IronsourceAdCommon", "initialize");

                    // The key is read from the rewarded video entry first and falls back to the
                    // interstitial entry.
                    String rewardedappkey = ConfigReader.getString("", "adAdapter", "ironsourcerewardedvideo", "appkey");
                    if (TextUtils.isEmpty(rewardedappkey)) {
                        rewardedappkey = ConfigReader.getString("", "adAdapter", "ironsourceinterstitial", "appkey");
                    }


                    if (!TextUtils.isEmpty(rewardedappkey) && AppContext.getActivity() != null) {
                        // Initialize the SDK
                        IronSource.setConsent(AdsManager2.getInstance().isGdprConsentGranted());
                        String rewardedTraceId = AdTraceSession.begin("adapter_init", "vendor", "IRONSOURCE");
                        try {
                            // A single demand-only initialisation covers both rewarded video and
                            // interstitial with the same key.
                            IronSource.initISDemandOnly(AppContext.getActivity(), rewardedappkey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
                        } finally {
                            AdTraceSession.end(rewardedTraceId);
                        }
                        // As with banners, the flag is set only when the key and activity exist
                        // and the SDK call did not throw.
                        rewardedVideoInitialized = true;
                    }
                } catch (Throwable e) {
                    AdLog.error("IronsourceAdCommon", "init exception:  " + Log.getStackTraceString(e));
                    try {
                        CrashReporter.getInstance().logException(e);
                    } catch (Throwable e2) {
                    }
                } finally {
                    if (initCompleteCB != null) {
                        mainHandler.post(initCompleteCB);
                    }
                }

            }
        });
    }

    public static synchronized boolean isRewardedVideoInitialized() {
        return rewardedVideoInitialized;
    }
}
