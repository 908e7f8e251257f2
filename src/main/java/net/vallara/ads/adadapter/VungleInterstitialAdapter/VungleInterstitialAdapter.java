/*
 * Vungle interstitial adapter. Before the shared VungleManager is started, initSDK confirms that
 * the Vungle library can be resolved and that the device is at least Honeycomb. Once the manager
 * is started, requestAd loads only the first configured placement id with this adapter as the
 * target, and canLoad reflects the manager's readiness. cleanUp removes this adapter from the
 * manager for that same placement id. Missing placement ids and exceptions thrown by the load call
 * are both reported through deliverError instead of being thrown.
 */
package net.vallara.ads.adadapter.VungleInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.CrashReporter;
import com.selrotor.booster.ModuleLog;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.VungleInterstitialAd;
import com.selrotor.booster.VungleManager;

import net.vallara.ads.base.AcbInterstitialAdapter;

public class VungleInterstitialAdapter extends AcbInterstitialAdapter implements AdManager.AdAdapter {

    public VungleInterstitialAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // The length check mirrors requestAd, so cleaning up an adapter with no placement does not
        // throw.
        if (config.getPlacementIds().length > 0) {
            VungleManager.getInstance().removeListener(config.getPlacementIds()[0], this);
        }
    }

    public static void initializeSDK(Application app, Runnable initializeCallback) {
        // Nothing starts, and the callback never runs, when initSDK fails. new Handler() ties to
        // the caller's Looper, so call this from a Looper thread.
        if (initSDK(app)) {
            VungleManager.getInstance().init(app,
                    ThreadManager.getInstance().getWorkerHandler(), new Handler(), initializeCallback);
        }
    }

    public static boolean initSDK(Context context) {
        // 校验Vungle
        try {
            // The class literal forces resolution of Vungle; without the library, an Error such as
            // NoClassDefFoundError is caught below.
            Class cls = com.vungle.warren.Vungle.class;
            if (cls != null){
                cls.getSimpleName();
            }
        } catch (Error e) {
            try {
                // Kept inside its own try so that a crash-reporter failure still leads to
                // returning false.
                CrashReporter.getInstance().logException(e);
            } catch (Throwable t) {

            }
            return false;
        }

        // 校验Android版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ModuleLog.warn("VungleInterstitialAdapter", "Failed to init Vungle Interstitial Sdk, Android must be Honeycomb or later.");
            return false;
        }

        return true;
    }

    @Override
    public void init() {
        // Evaluates to 604800, 20 and 1440.
        config.setCacheLimits(7 * 24 * 60 * 60, 20, 24 * 60);
    }

    @Override
    public AdManager.AdDisplayCallback createDisplayCallback(AdConfig3 c) {
        return new VungleInterstitialAd(c);
    }

    @Override
    public boolean canLoad() {
        return VungleManager.getInstance().isSdkReady();
    }

    @Override
    public void requestAd() {
        // Only index 0 is used; with no ids, error 15 is delivered and no load starts.
        if (config.getPlacementIds().length <= 0) {
            ModuleLog.debug("vungle interstitial Adapter onLoad() must have plamentId");
            deliverError(AdErrorFactory.create(15));
            return;
        }

        // Catching Throwable also catches Errors from the SDK; they become error 9, with the stack
        // trace in the message.
        try {
            VungleManager.getInstance().load(config.getPlacementIds()[0], this);
        } catch (Throwable e) {
            deliverError(AdErrorFactory.create(9, "Unexpected exception " + (e == null ? "exception=null" : Log.getStackTraceString(e))));
        }

    }


}
