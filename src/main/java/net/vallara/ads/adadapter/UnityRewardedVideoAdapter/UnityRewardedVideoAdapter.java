/*
 * Checks that the Unity Ads library can be resolved and that the device is new enough, then starts
 * the shared UnityAdsAdapter singleton with a worker handler and a handler for the calling thread.
 * Once started, requestAd loads rewarded video for the first configured placement id through that
 * singleton, with this adapter as the target. canLoad only asks the singleton whether it is ready,
 * so loads depend on initializeSDK having started it. cleanUp removes this adapter for the same
 * placement id that requestAd used.
 */
package net.vallara.ads.adadapter.UnityRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.selrotor.booster.AdAdapter;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.CrashReporter;
import com.selrotor.booster.ModuleLog;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.UnityAdsAdapter;
import com.selrotor.booster.UnityRewardedVideoAd;

public class UnityRewardedVideoAdapter extends AdAdapter implements AdManager.AdAdapter {
    public UnityRewardedVideoAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    /**
     * The singleton is started only when initSDK passes; on failure nothing runs and
     * initializeCallback is never invoked. new Handler() binds to the calling thread's Looper, so
     * this must be called from a thread that has one, such as the main thread.
     */
    public static void initializeSDK(Application app, Runnable initializeCallback) {
        if (UnityRewardedVideoAdapter.initSDK(app)) {
            UnityAdsAdapter.getInstance().init(
                    app,
                    ThreadManager.getInstance().getWorkerHandler(),
                    new Handler(),
                    initializeCallback);
        }
    }

    public static boolean initSDK(Context context) {
        // 校验UnityAds
        try {
            // Referring to the class literal makes the runtime resolve UnityAds; if the library is
            // absent this throws an Error such as NoClassDefFoundError, handled below.
            Class cls = com.unity3d.ads.UnityAds.class;
            if (cls != null) {
                cls.getSimpleName();
            }
        } catch (Error e) {
            try {
                // Reporting is wrapped so that a failure inside the crash reporter cannot escape;
                // the method still returns false.
                CrashReporter.getInstance().logException(e);
            } catch (Throwable t) {

            }
            return false;
        }

        // 校验Android版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            ModuleLog.warn("UnityRewardedVideoAdapter", "Failed to init Unity Rewarded Video Sdk, Android must be GINGERBREAD or later.");
            return false;
        }

        return true;
    }

    @Override
    public void init() {
        // 604800 is the same value as the 7 * 24 * 60 * 60 written out in the Vungle interstitial
        // adapter; 24 * 60 is 1440.
        config.setCacheLimits(604800, 25, 24 * 60);
    }

    @Override
    public boolean canLoad() {
        return UnityAdsAdapter.getInstance().isSdkReady();
    }

    @Override
    public void requestAd() {
        // Only the first placement id is ever used; an empty array yields error code 15 and no
        // load.
        if (config.getPlacementIds().length <= 0) {
            ModuleLog.error("UnityRewardedVideoAdapter", "Unity Interstitial ads need placementName!");
            deliverError(AdErrorFactory.create(15));
            return;
        }

        UnityAdsAdapter.getInstance(context).load(config.getPlacementIds()[0], this);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // Guarded like requestAd, so an empty placement list skips removal instead of indexing
        // past the array.
        if (config.getPlacementIds().length > 0) {
            UnityAdsAdapter.getInstance().removeListener(config.getPlacementIds()[0], this);
        }
    }

    @Override
    public AdManager.AdDisplayCallback createDisplayCallback(AdConfig3 config) {
        return new UnityRewardedVideoAd(config);
    }
}
