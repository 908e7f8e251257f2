/*
 * Initializes the AdCaffe SDK once per process, taking the app id from the interstitial, then
 * banner, then native adapter config and passing the current GDPR consent from AdsManager2.
 * initAsync runs the callback at once if already initialized; otherwise it queues init on the
 * supplied handler, and init posts the callback back through a Handler made on the calling thread.
 * The static flag is set only after a non-empty id is found and both SDK calls return, so an
 * attempt with no id or with an exception leaves it false and a later call tries again.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ad.adcaffe.network.AdCaffeManager;

public class AdCaffeInitializer {

    public static volatile boolean initialized = false;

    public synchronized static void initAsync(Application application, Runnable runnable, Handler handler) {
        if (initialized) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        // Created on the calling thread, so that thread needs a Looper and is the one that later
        // receives the callback.
        final Handler mainHandler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                AdCaffeInitializer.init(runnable, mainHandler);
            }
        });
    }

    public static void init(Runnable runnable, Handler handler) {
        try{
            if(!initialized) {
                AdLog.logInfo("AdcaffeAdCommon", "initialize");
                String appId = ConfigReader.getString("", new String[]{"adAdapter", "adcaffeinterstitial", "appid"});
                if(TextUtils.isEmpty(appId)) {
                    appId = ConfigReader.getString("", new String[]{"adAdapter", "adcaffebanner", "appid"});
                }

                if(TextUtils.isEmpty(appId)) {
                    appId = ConfigReader.getString("", new String[]{"adAdapter", "adcaffenative", "appid"});
                }
                if (!TextUtils.isEmpty(appId)) {
                    AdCaffeManager.init(AppContext.getContext(), appId, 1);
                    AdCaffeManager.getInstance(AppContext.getContext()).setGDPRGranted(AdsManager2.getInstance().isGdprConsentGranted());
                    initialized = true;
                }
            }
        } catch (Throwable throwable) {
            AdLog.logDebug("AdcaffeAdCommon", "init exception: " + Log.getStackTraceString(throwable));
        } finally {
            // Runs in finally, so the callback is posted whether init succeeded, found no app id,
            // threw, or had already been done.
            if (runnable != null && handler != null) {
                handler.post(runnable);
            }
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
