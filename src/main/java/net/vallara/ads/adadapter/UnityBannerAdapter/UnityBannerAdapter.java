/*
 * Loads Unity Ads banners by delegating to the shared booster UnityBannerAdapter singleton, which
 * reports back to this object as the listener for a placement. initializeSDK sets up that
 * singleton only when initSDK finds the Unity Ads classes and a supported Android version. loadAd
 * registers this adapter under the first placement id, and unregister removes it under the same
 * id. createLoader builds the UnityBannerAd used for display.
 */
package net.vallara.ads.adadapter.UnityBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.unity3d.ads.UnityAds;
import com.selrotor.booster.CrashReporter;
import com.selrotor.booster.UnityBannerAd;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.AdLog;

import net.vallara.ads.base.AcbExpressAdapter;

/**
 * Banner adapter that passes loading to the shared booster UnityBannerAdapter and gets results as its
 * listener.
 */
public class UnityBannerAdapter extends AcbExpressAdapter implements AdManager.AdAdapter {
    private final static String TAG = UnityBannerAdapter.class.getSimpleName();

    public UnityBannerAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    /**
     * @param application 运行时需要的application
     * @param finishCb    初始化完成回调
     */
    public static void initializeSDK(Application application, Runnable finishCb) {
        if (initSDK(application)) {
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one. The worker handler is passed alongside it.
            com.selrotor.booster.UnityBannerAdapter.getInstance().initialize(application, ThreadManager.getInstance().getWorkerHandler(), new Handler(), finishCb);
        }
    }

    public static boolean initSDK(Context context) {
        try {
            // Touching the class forces it to load. If the Unity Ads library is absent at runtime,
            // this throws an Error such as NoClassDefFoundError, which is reported and makes
            // initSDK return false.
            UnityAds.class.getSimpleName();
        } catch (Error e) {
            try {
                // Any failure while reporting is swallowed, so false is still returned.
                CrashReporter.getInstance().report(e);
            } catch (Throwable th) {
                // Ignore
            }
            return false;
        }
        // 9 is GINGERBREAD, so devices below it are rejected.
        if (Build.VERSION.SDK_INT < 9) {
            AdLog.errorTagged(TAG, "Failed to init Unity Interstitial Sdk, Android must be GINGERBREAD or later.");
            return false;
        }
        return true;
    }

    @Override
    public boolean isSdkReady() {
        return com.selrotor.booster.UnityBannerAdapter.getInstance(context).isReady();
    }

    @Override
    public void setLoadConfig() {
        config.setLoadParams(3600, 6, 180);
    }

    @Override
    public void loadAd() {
        if (config.getPlacementIds().length <= 0) {
            AdLog.warnTagged(TAG, "Unity Interstitial ads need placementName!");
            notifyLoadFailed(AdErrorFactory.create(15));
            return;
        }
        // Only the first placement id is loaded, with this adapter as its listener.
        com.selrotor.booster.UnityBannerAdapter.getInstance(context).load(config.getPlacementIds()[0], this);
    }

    @Override
    public void unregister() {
        // Base cleanup runs first. The listener is removed only when a placement id exists, using
        // the same key as loadAd.
        super.unregister();
        if (config.getPlacementIds().length > 0) {
            com.selrotor.booster.UnityBannerAdapter.getInstance().removeListener(config.getPlacementIds()[0], this);
        }
    }

    @Override
    public AdManager.AdDisplayCallback createLoader(AdConfig3 config) {
        return new UnityBannerAd(config);
    }
}
