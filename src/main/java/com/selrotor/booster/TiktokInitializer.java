/*
 * Initializes the TTAdSdk once per process. initialize hands initSdk to the background handler
 * together with a Handler bound to the calling thread. initSdk reads the app id and name from
 * config, calls the SDK's init and posts completed back through that handler. The public flag is
 * set right after init returns, without waiting for any SDK callback.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TiktokInitializer {
    public static volatile boolean initialized = false;

    public synchronized static void initialize(Application application, final Runnable completed, Handler backgroundHandler) {
        if (initialized) {
            if (null != completed) {
                // When already initialized, completed runs at once on the calling thread.
                completed.run();
            }
        } else {
            // Bound to the calling thread's Looper, which is where completed will run.
            final Handler handler = new Handler();
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    initSdk(completed, handler);
                }
            });
        }
    }

    public static void initSdk(final Runnable completed, final Handler handler) {
        try {
            if (!initialized) {
                AdLog.logDebug("TiktokAdCommon", "initialize");

                String appid = ConfigReader.getString("", new String[]{"adAdapter", "tiktokinterstitial", "appid"});
                String appname = ConfigReader.getString("", new String[]{"adAdapter", "tiktokinterstitial", "appname"});

                // When the interstitial appid is empty, both appid and appname are reread from the
                // rewarded-video section, so any interstitial appname is discarded in that case.
                if (TextUtils.isEmpty(appid)){
                    appid = ConfigReader.getString("", new String[]{"adAdapter", "tiktokrewardedvideo", "appid"});
                    appname = ConfigReader.getString("", new String[]{"adAdapter", "tiktokrewardedvideo", "appname"});
                }
                AdLog.logError("TiktokAdCommon", "appID   " + appid + "  appName  " + appname);
                // With no appid in either section, init is skipped and initialized stays false, so
                // a later call tries again.
                if (!TextUtils.isEmpty(appid)) {
                    TTAdSdk.init(AppContext.getContext(),
                            new TTAdConfig.Builder()
                                    .appId(appid)
                                    .useTextureView(true)
                                    .appName(appname)
                                    .titleBarTheme(-1)
                                    .allowShowPageWhenScreenLock(true)
                                    .debug(AdLog.isDebug())
                                    .supportMultiProcess(true)
                                    .build());

                    initialized = true;
                }
            }

        } catch (Throwable th) {
            AdLog.logError("TiktokAdCommon", "init exception:  " + Log.getStackTraceString(th));
        } finally {
            // completed is posted after success, skip or exception alike, but only when both
            // completed and handler are non-null.
            if (completed != null && handler != null) {
                handler.post(completed);
            }
        }
    }

    public synchronized static boolean isInitialized() {
        return initialized;
    }
}
