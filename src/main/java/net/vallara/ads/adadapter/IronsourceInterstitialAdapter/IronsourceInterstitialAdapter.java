package net.vallara.ads.adadapter.IronsourceInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.IronsourceInterstitialAd;
import com.selrotor.booster.IronsourceInterstitialManager;
import com.selrotor.booster.ThreadManager;

import net.vallara.ads.base.AcbInterstitialAdapter;

/**
 * ironSource interstitial adapter. Loading goes through the shared IronsourceInterstitialManager, keyed by the entry's
 * first placement id; a loaded ad is handed out as a IronsourceInterstitialAd.
 */
public class IronsourceInterstitialAdapter extends AcbInterstitialAdapter implements AdManager.AdAdapter {

    public IronsourceInterstitialAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable initListener) {
        IronsourceInterstitialManager.getInstance().init(application, ThreadManager.getInstance().getWorkerHandler(), new Handler(), initListener);
    }

    @Override
    public void configureCache() {
        config.setCacheLimits(3600, 100, 5);
    }

    @Override
    public boolean canLoad() {
        return IronsourceInterstitialManager.getInstance().isSdkReady();
    }

    @Override
    public void requestAd() {
        if (config.getPlacementIds().length <= 0 || TextUtils.isEmpty(config.getPlacementIds()[0])) {
            deliverError(AdErrorFactory.create(15));
            return;
        }
        IronsourceInterstitialManager.getInstance().load(config.getPlacementIds()[0], this);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        if (config.getPlacementIds().length > 0) {
            IronsourceInterstitialManager.getInstance().release(config.getPlacementIds()[0], this);
        }
    }

    @Override
    public AdManager.AdDisplayCallback createDisplayCallback(AdConfig3 config) {
        return new IronsourceInterstitialAd(config);
    }
}
