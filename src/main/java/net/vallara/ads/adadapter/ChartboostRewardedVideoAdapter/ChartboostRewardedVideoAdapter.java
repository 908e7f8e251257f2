package net.vallara.ads.adadapter.ChartboostRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.ChartboostRewardedVideoAd;
import com.selrotor.booster.ChartboostRewardedVideoManager;
import com.selrotor.booster.ThreadManager;

import net.vallara.ads.base.AcbRewardAdapter;

/**
 * Chartboost rewarded video adapter. Loading goes through the shared ChartboostRewardedVideoManager, keyed by the entry's
 * first placement id; a loaded ad is handed out as a ChartboostRewardedVideoAd.
 */
public class ChartboostRewardedVideoAdapter extends AcbRewardAdapter implements AdManager.AdAdapter {

    public ChartboostRewardedVideoAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable initListener) {
        ChartboostRewardedVideoManager.getInstance().init(application, ThreadManager.getInstance().getWorkerHandler(), new Handler(), initListener);
    }

    @Override
    public void configureCache() {
        config.setCacheLimits(3600, 25, 60);
    }

    @Override
    public boolean canLoad() {
        return ChartboostRewardedVideoManager.getInstance().isSdkReady();
    }

    @Override
    public void requestAd() {
        if (config.getPlacementIds().length <= 0 || TextUtils.isEmpty(config.getPlacementIds()[0])) {
            deliverError(AdErrorFactory.create(15));
            return;
        }
        ChartboostRewardedVideoManager.getInstance().load(config.getPlacementIds()[0], this);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        if (config.getPlacementIds().length > 0) {
            ChartboostRewardedVideoManager.getInstance().release(config.getPlacementIds()[0], this);
        }
    }

    @Override
    public AdManager.AdDisplayCallback createDisplayCallback(AdConfig3 config) {
        return new ChartboostRewardedVideoAd(config);
    }
}
