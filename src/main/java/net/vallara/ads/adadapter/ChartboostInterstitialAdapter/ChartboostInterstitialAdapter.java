package net.vallara.ads.adadapter.ChartboostInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.ChartboostInterstitialAd;
import com.selrotor.booster.ChartboostInterstitialManager;
import com.selrotor.booster.ThreadManager;

import net.vallara.ads.base.AcbInterstitialAdapter;

/**
 * Chartboost interstitial adapter. Loading goes through the shared ChartboostInterstitialManager, keyed by the entry's
 * first placement id; a loaded ad is handed out as a ChartboostInterstitialAd.
 */
public class ChartboostInterstitialAdapter extends AcbInterstitialAdapter implements AdManager.AdAdapter {

    public ChartboostInterstitialAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable initListener) {
        ChartboostInterstitialManager.getInstance().init(application, ThreadManager.getInstance().getWorkerHandler(), new Handler(), initListener);
    }

    @Override
    public void configureCache() {
        config.setCacheLimits(3600, 100, 5);
    }

    @Override
    public boolean canLoad() {
        return ChartboostInterstitialManager.getInstance().isSdkReady();
    }

    @Override
    public void requestAd() {
        if (config.getPlacementIds().length <= 0 || TextUtils.isEmpty(config.getPlacementIds()[0])) {
            deliverError(AdErrorFactory.create(15));
            return;
        }
        ChartboostInterstitialManager.getInstance().load(config.getPlacementIds()[0], this);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        if (config.getPlacementIds().length > 0) {
            ChartboostInterstitialManager.getInstance().release(config.getPlacementIds()[0], this);
        }
    }

    @Override
    public AdManager.AdDisplayCallback createDisplayCallback(AdConfig3 config) {
        return new ChartboostInterstitialAd(config);
    }
}
