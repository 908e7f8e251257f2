/*
 * Loads Unity Ads interstitials by handing placement requests to the shared UnityAdsAdapter
 * singleton, with this object as the listener that receives the outcome. initializeSDK initializes
 * that singleton only if initSDK confirms the Unity Ads classes load and the Android version is
 * high enough. loadAd and unregister add and remove this listener under the first placement id.
 * createLoader produces the UnityInterstitialAd used for display.
 */
package net.vallara.ads.adadapter.UnityInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.unity3d.ads.UnityAds;
import com.selrotor.booster.CrashReporter;
import com.selrotor.booster.UnityAdsAdapter;
import com.selrotor.booster.UnityInterstitialAd;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.AdLog;

import net.vallara.ads.base.AcbInterstitialAdapter;

public class UnityInterstitialAdapter extends AcbInterstitialAdapter implements AdManager.AdAdapter {


    public UnityInterstitialAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }


    /**
     * @param application 运行时需要的application
     * @param finishCb 初始化完成回调
     */
    public static void initializeSDK(Application application, Runnable finishCb){
        // The new Handler() takes the calling thread's Looper, so the caller needs one; the worker
        // handler goes in alongside it.
        if(initSDK(application)) {
            UnityAdsAdapter.getInstance().initialize(application, ThreadManager.getInstance().getWorkerHandler(),
                    new Handler(), finishCb);
        }
    }

    public static boolean initSDK(Context context){
        try {
            // Referencing the class makes the runtime load it. A missing Unity Ads library
            // surfaces as an Error, which is reported, and initSDK then returns false.
            UnityAds.class.getSimpleName();
        }catch (Error e){
            try {
                // Failures in the reporter are ignored so initSDK can still return false.
                CrashReporter.getInstance().report(e);
            }catch (Throwable e2){
                // Ignore
            }
            return false;
        }


        // 9 is GINGERBREAD; anything older fails initialization.
        if (Build.VERSION.SDK_INT < 9) {
            AdLog.errorTagged("UnityInterstitialAdapter", "Failed to init Unity Interstitial Sdk, Android must be GINGERBREAD or later.");
            return false;
        }
        return true;
    }

    @Override
    public boolean isSdkReady() {
        return UnityAdsAdapter.getInstance(context).isReady();
    }

    @Override
    public void setLoadConfig() {
        config.setLoadParams(3600, 6, 180);
    }

    @Override
    public void loadAd() {
        if (config.getPlacementIds().length <= 0) {
            AdLog.warnTagged("UnityInterstitialAdapter", "Unity Interstitial ads need placementName!");
            notifyLoadFailed(AdErrorFactory.create(15));
            return;
        }
        // Loads only placement index 0 and registers this adapter as its listener.
        UnityAdsAdapter.getInstance(context).load(config.getPlacementIds()[0], this);
    }

    @Override
    public void unregister() {
        // Runs base cleanup first, then removes the listener under the same first placement id
        // that loadAd used, skipping removal when there is none.
        super.unregister();
        if (config.getPlacementIds().length > 0) {
            UnityAdsAdapter.getInstance().removeListener(config.getPlacementIds()[0], this);
        }
    }

    @Override
    public AdManager.AdDisplayCallback createLoader(AdConfig3 config) {
        return new UnityInterstitialAd(config);
    }
}
