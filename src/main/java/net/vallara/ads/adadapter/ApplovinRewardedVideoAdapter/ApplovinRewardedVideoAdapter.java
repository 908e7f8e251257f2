package net.vallara.ads.adadapter.ApplovinRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.AppLovinRewardedAd;
import com.selrotor.booster.AppLovinRewardedVideoManager;
import com.selrotor.booster.ThreadManager;

import net.vallara.ads.base.AcbRewardAdapter;

/**
 * AppLovin rewarded video adapter. Loading goes through the shared AppLovinRewardedVideoManager, keyed by the entry's
 * first placement id; a loaded ad is handed out as a AppLovinRewardedAd.
 */
public class ApplovinRewardedVideoAdapter extends AcbRewardAdapter implements AdManager.AdAdapter {

    public ApplovinRewardedVideoAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable initListener) {
        AppLovinRewardedVideoManager.getInstance().init(application, ThreadManager.getInstance().getWorkerHandler(), new Handler(), initListener);
    }

    @Override
    public void configureCache() {
        config.setCacheLimits(3600, 25, 60);
    }

    @Override
    public boolean canLoad() {
        return AppLovinRewardedVideoManager.getInstance().isSdkReady();
    }

    @Override
    public void requestAd() {
        if (config.getPlacementIds().length <= 0 || TextUtils.isEmpty(config.getPlacementIds()[0])) {
            deliverError(AdErrorFactory.create(15));
            return;
        }
        AppLovinRewardedVideoManager.getInstance().load(config.getPlacementIds()[0], this);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        if (config.getPlacementIds().length > 0) {
            AppLovinRewardedVideoManager.getInstance().release(config.getPlacementIds()[0], this);
        }
    }

    @Override
    public AdManager.AdDisplayCallback createDisplayCallback(AdConfig3 config) {
        return new AppLovinRewardedAd(config);
    }
}
