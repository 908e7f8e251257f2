/*
 * Adapts the shared interstitial loading base class to a process-wide Smaato video interstitial
 * manager singleton. initializeSDK gates on initSDK's API level check, then starts the manager
 * with the work handler, a handler on the calling thread and the completion callback. When the
 * device is too old, the callback is run directly instead, so callers still get their signal.
 * Loading and cancelling go through the manager with this adapter as the key object, and
 * createLoader wraps a config into the video display object.
 */
package net.vallara.ads.adadapter.SmaatovideoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.AdLog;
import com.selrotor.booster.SmaatoVideoInterstitialAdapter;
import com.selrotor.booster.SmaatoVideoInterstitialManager;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.AdConfig3;

import net.vallara.ads.base.AcbInterstitialAdapter;

public class SmaatovideoInterstitialAdapter extends AcbInterstitialAdapter implements AdManager.AdAdapter {

    public SmaatovideoInterstitialAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }


    public static boolean initSDK(Context mContext) {
        if (Build.VERSION.SDK_INT < 16) {
            AdLog.error("Failed to Create Ad, The Android version wasn't supported! Smaato Interstitial support version is 16");
            return false;
        }
        return true;
    }


    public static void initializeSDK(Application mContext, final Runnable runnable) {
        if (initSDK(mContext)) {
            // The new Handler is tied to the current thread's Looper; calling this from a thread
            // without one throws.
            SmaatoVideoInterstitialManager.getInstance().initialize(mContext,
                    ThreadManager.getInstance().getWorkHandler(), new Handler(), runnable);
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }


    @Override
    public AdManager.AdDisplayCallback createLoader(final AdConfig3 config) {
        return new SmaatoVideoInterstitialAdapter(config);
    }

    @Override
    public AdConfig3 getVendorConfig() {
        return vendorConfig;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cancels by the first placement id.
        if (this.vendorConfig.getPlacementIds().length > 0) {
            SmaatoVideoInterstitialManager.getInstance().cancelRequest(this.vendorConfig.getPlacementIds()[0], this);
        }
    }

    @Override
    public void initDefaultConfig() {
        this.vendorConfig.setLoadDefaults(900, 4, 1);
    }

    @Override
    public void onLoad() {
        // A null or empty first placement id ends the load with error code 15 and no request
        // reaches the manager.
        if (TextUtils.isEmpty(vendorConfig.getPlacementIds()[0])) {
            onLoadFailed(AdErrorFactory.create(15));
            return;
        }
        SmaatoVideoInterstitialManager.getInstance().requestAd(SmaatoVideoInterstitialManager.adapterName, this);
    }


    @Override
    public boolean isSdkInitialized() {
        return SmaatoVideoInterstitialManager.getInstance().isInitialized();
    }
}
