/*
 * Adapts InMobi interstitial ads to the shared InmobiInterstitialManager singleton, keyed by
 * placement id. initializeSDK starts the manager with the ThreadManager worker handler and a
 * Handler on the calling thread's Looper, and canLoad reports whether that finished. requestAd
 * asks the manager to load the first placement on behalf of this adapter. cleanUp releases that
 * placement for this adapter. createRequest supplies the InmobiInterstitialAd that wraps the
 * result.
 */
package net.vallara.ads.adadapter.InmobiInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.selrotor.booster.InmobiInterstitialManager;
import com.selrotor.booster.InmobiInterstitialAd;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.AdLog;

import net.vallara.ads.base.AcbInterstitialAdapter;

public class InmobiInterstitialAdapter extends AcbInterstitialAdapter implements AdManager.AdAdapter {

    public static boolean initSDK(Context appContext) {
        // Only the API level is checked: below ICE_CREAM_SANDWICH (14) it logs and returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdLog.debug("InmobiInterstitialAdapter", "Failed to init Inmobi Interstitial Sdk, Android must be IceCreamSandwich or later.");
            return false;
        } else {
            return true;
        }
    }

    public static void initializeSDK(Application app, final Runnable initListener) {
        InmobiInterstitialManager.getInstance().initialize(app, ThreadManager.getInstance().getWorkerHandler(), new Handler(), initListener);
    }

    public InmobiInterstitialAdapter(Context context, AdConfig3 adConfig) {
        super(context, adConfig);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // Nothing is released when the config has no placement ids.
        if (config.getPlacementIds().length > 0) {
            InmobiInterstitialManager.getInstance().release(config.getPlacementIds()[0], InmobiInterstitialAdapter.this);
        }
    }

    @Override
    public void init() {
        config.setLoadDefaults(9000, 100, 5);
    }

    @Override
    public AdManager.AdDisplayCallback createRequest(AdConfig3 adConfig) {
        // Unlike the banner adapter, this uses the adConfig argument, not the adapter's own
        // config.
        return new InmobiInterstitialAd(adConfig);
    }

    @Override
    public boolean canLoad() {
        return InmobiInterstitialManager.getInstance().isInitialized();
    }

    @Override
    public void requestAd() {
        //加载广告
        if (!TextUtils.isEmpty(config.getPlacementIds()[0])) {
            InmobiInterstitialManager.getInstance().load(config.getPlacementIds()[0], InmobiInterstitialAdapter.this);
        } else {
            deliverError(AdErrorFactory.create(15));
        }
    }
}
