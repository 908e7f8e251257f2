/*
 * Vungle banner adapter that gates startup on the Android version only, then starts the shared
 * VungleManager with a worker handler and a calling-thread handler. requestAd loads the first
 * configured placement id through that manager. Readiness is taken directly from
 * Vungle.isInitialized rather than from the manager. Any Throwable thrown while starting a load
 * becomes an error delivered through deliverError instead of propagating.
 */
package net.vallara.ads.adadapter.VungleBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.vungle.warren.Vungle;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.ModuleLog;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.VungleBannerAd;
import com.selrotor.booster.VungleManager;

import net.vallara.ads.base.AcbExpressAdapter;

public class VungleBannerAdapter extends AcbExpressAdapter implements AdManager.AdAdapter {
    /**
     * Resolves to the simple class name, which is used as the log tag.
     */
    private static final String TAG = VungleBannerAdapter.class.getSimpleName();

    public VungleBannerAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    public static void initializeSDK(Application app, Runnable initializeCallback) {
        // The callback runs only if initSDK passes; new Handler() needs a Looper on the calling
        // thread.
        if (initSDK(app)) {
            VungleManager.getInstance().init(app,
                    ThreadManager.getInstance().getWorkerHandler(), new Handler(), initializeCallback);
        }
    }

    @Override
    public void cleanUp() {
        // Only the superclass cleanup runs here; no per-placement listener is removed, unlike the
        // interstitial and rewarded adapters.
        super.cleanUp();
    }

    public static boolean initSDK(Context context) {
        // There is no library-presence check here, only the API level; anything below JELLY_BEAN
        // returns false with an info log.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ModuleLog.info(TAG, "Failed to Create Ad, The Android version wasn't " +
                    "supported! Mopub support version is " + Build.VERSION_CODES.JELLY_BEAN);
            return false;
        }
        return true;
    }

    @Override
    public void init() {
        config.setCacheLimits(60 * 60, 200, 5);
    }

    @Override
    public AdManager.AdDisplayCallback createDisplayCallback(AdConfig3 c) {
        return new VungleBannerAd(c);
    }

    @Override
    public boolean canLoad() {
        return Vungle.isInitialized();
    }

    @Override
    public void requestAd() {
        // An empty placement array delivers error 15 and skips the load.
        if (config.getPlacementIds().length <= 0) {
            ModuleLog.debug("vungle banner Adapter onLoad() must have plamentId");
            deliverError(AdErrorFactory.create(15));
            return;
        }

        // Any Throwable from the load call, Errors included, becomes error code 9, whose message
        // carries the full stack trace text from Log.getStackTraceString.
        try {
            VungleManager.getInstance().load(config.getPlacementIds()[0], this);
        } catch (Throwable e) {
            deliverError(AdErrorFactory.create(9, "Unexpected exception " + (e == null ? "exception=null" : Log.getStackTraceString(e))));
        }
    }
}
