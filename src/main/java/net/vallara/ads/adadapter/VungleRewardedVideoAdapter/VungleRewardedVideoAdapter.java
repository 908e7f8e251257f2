/*
 * Vungle rewarded video adapter built on the same VungleManager singleton as the interstitial
 * adapter. initSDK requires the Vungle classes to resolve and the device to be at least
 * Gingerbread, and initializeSDK then starts the manager with a worker handler and a handler for
 * the calling thread. requestAd loads the first placement id with this adapter as the target, and
 * canLoad asks the manager whether the SDK is ready. cleanUp removes the adapter from that
 * placement when one exists. Load failures are delivered as errors rather than thrown.
 */
package net.vallara.ads.adadapter.VungleRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.selrotor.booster.AdAdapter;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.CrashReporter;
import com.selrotor.booster.ModuleLog;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.VungleManager;
import com.selrotor.booster.VungleRewardedVideoAd;

public class VungleRewardedVideoAdapter extends AdAdapter implements AdManager.AdAdapter {
    public VungleRewardedVideoAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    public static void initializeSDK(Application app, Runnable initializeCallback) {
        // Skipped entirely, callback included, when initSDK returns false; this must be called on
        // a thread with a Looper because of new Handler().
        if (VungleRewardedVideoAdapter.initSDK(app)) {
            VungleManager.getInstance().init(
                    app,
                    ThreadManager.getInstance().getWorkerHandler(),
                    new Handler(),
                    initializeCallback);
        }
    }

    public static boolean initSDK(Context context) {
        // 校验Vungle
        try {
            // Resolving the Vungle class literal throws an Error if the library is not packaged;
            // that path reports the error and returns false.
            Class cls = com.vungle.warren.Vungle.class;
            if (cls != null){
                cls.getSimpleName();
            }
        } catch (Error e) {
            try {
                // A failing reporter is swallowed so that the check still ends in false.
                CrashReporter.getInstance().logException(e);
            } catch (Throwable t) {

            }
            return false;
        }

        // 校验Android版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            ModuleLog.warn("VungleRewardedVideoAdapter", "Failed to init Vungle Rewarded Video Sdk, Android must be GINGERBREAD or later.");
            return false;
        }

        return true;
    }

    @Override
    public void init() {
        // 604800 equals 7 * 24 * 60 * 60, the first limit the interstitial adapter writes out; 24
        // * 60 is 1440.
        config.setCacheLimits(604800, 20, 24 * 60);
    }

    @Override
    public AdManager.AdDisplayCallback createDisplayCallback(AdConfig3 config) {
        return new VungleRewardedVideoAd(config);
    }

    @Override
    public boolean canLoad() {
        return VungleManager.getInstance().isSdkReady();
    }

    @Override
    public void requestAd() {
        // Only index 0 is used; with no ids, error 15 is delivered and no load starts.
        if (config.getPlacementIds().length <= 0) {
            ModuleLog.debug("Vungle Rewarded Video Adapter onLoad() must have plamentId");
            deliverError(AdErrorFactory.create(15));
            return;
        }

        // Throwable, not just Exception, is caught, so SDK Errors become error 9 carrying the
        // stack trace text.
        try {
            VungleManager.getInstance().load(config.getPlacementIds()[0], this);
        } catch (Throwable e) {
            deliverError(AdErrorFactory.create(9, "Unexpected exception " + (e == null ? "exception=null" : Log.getStackTraceString(e))));
        }
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // Uses the same first placement id that requestAd loaded; skipped when none is configured.
        if (config.getPlacementIds().length > 0) {
            VungleManager.getInstance().removeListener(config.getPlacementIds()[0], this);
        }
    }

}
