/*
 * Connects the shared interstitial loading base class to a process-wide Smaato interstitial
 * manager singleton. initializeSDK runs first: initSDK checks the API level, and on a supported
 * device the manager is started with the work handler, a handler on the calling thread and the
 * caller's callback. On an unsupported device the callback runs at once, so startup code waiting
 * on it is not held up. onLoad passes this adapter to the manager's request queue, and cancel
 * withdraws it under the first placement id.
 */
package net.vallara.ads.adadapter.SmaatoInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.AdLog;
import com.selrotor.booster.SmaatoInterstitialAdapter2;
import com.selrotor.booster.SmaatoInterstitialManager;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.AdConfig3;

import net.vallara.ads.base.AcbInterstitialAdapter;

public class SmaatoInterstitialAdapter extends AcbInterstitialAdapter implements AdManager.AdAdapter {
    public SmaatoInterstitialAdapter(Context context, AdConfig3 config) {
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
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one.
            SmaatoInterstitialManager.getInstance().initialize(mContext,
                    ThreadManager.getInstance().getWorkHandler(), new Handler(), runnable);
        } else if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public AdManager.AdDisplayCallback createLoader(final AdConfig3 config) {
        return new SmaatoInterstitialAdapter2(config);
    }

    @Override
    public AdConfig3 getVendorConfig() {
        return vendorConfig;
    }

    @Override
    public void cancel() {
        super.cancel();
        // The pending request is cancelled by the first placement id.
        if (this.vendorConfig.getPlacementIds().length > 0) {
            SmaatoInterstitialManager.getInstance().cancelRequest(this.vendorConfig.getPlacementIds()[0], this);
        }
    }

    @Override
    public void initDefaultConfig() {
        this.vendorConfig.setLoadDefaults(240, 4, 1);
    }

    @Override
    public void onLoad() {
        // Only the first placement id is checked; TextUtils.isEmpty treats null and "" alike, and
        // either fails the load with error code 15 before the manager is asked.
        if (TextUtils.isEmpty(this.vendorConfig.getPlacementIds()[0])) {
            onLoadFailed(AdErrorFactory.create(15));
            return;
        }
        SmaatoInterstitialManager.getInstance().requestAd(SmaatoInterstitialManager.adapterName, this);
    }

    @Override
    public boolean isSdkInitialized() {
        return SmaatoInterstitialManager.getInstance().isInitialized();
    }
}
