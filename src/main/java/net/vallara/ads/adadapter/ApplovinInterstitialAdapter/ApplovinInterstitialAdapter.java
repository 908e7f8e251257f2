package net.vallara.ads.adadapter.ApplovinInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.AppLovinInterstitialAd2;
import com.selrotor.booster.AppLovinInterstitialManager;
import com.selrotor.booster.ThreadManager;

import net.vallara.ads.base.AcbInterstitialAdapter;

/**
 * AppLovin interstitial adapter. Loading goes through the shared AppLovinInterstitialManager, keyed by the entry's
 * first placement id; a loaded ad is handed out as a AppLovinInterstitialAd2.
 */
public class ApplovinInterstitialAdapter extends AcbInterstitialAdapter implements AdManager.AdAdapter {

    public ApplovinInterstitialAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable initListener) {
        AppLovinInterstitialManager.getInstance().init(application, ThreadManager.getInstance().getWorkerHandler(), new Handler(), initListener);
    }

    @Override
    public void configureCache() {
        config.setCacheLimits(3600, 100, 5);
    }

    @Override
    public boolean canLoad() {
        return AppLovinInterstitialManager.getInstance().isSdkReady();
    }

    @Override
    public void requestAd() {
        if (config.getPlacementIds().length <= 0 || TextUtils.isEmpty(config.getPlacementIds()[0])) {
            deliverError(AdErrorFactory.create(15));
            return;
        }
        AppLovinInterstitialManager.getInstance().load(config.getPlacementIds()[0], this);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        if (config.getPlacementIds().length > 0) {
            AppLovinInterstitialManager.getInstance().release(config.getPlacementIds()[0], this);
        }
    }

    @Override
    public AdManager.AdDisplayCallback createDisplayCallback(AdConfig3 config) {
        return new AppLovinInterstitialAd2(config);
    }
}
