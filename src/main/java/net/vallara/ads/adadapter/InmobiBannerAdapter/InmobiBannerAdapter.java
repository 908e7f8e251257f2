/*
 * Adapts InMobi banner ads to the shared InmobiBannerManager singleton, keyed by placement id.
 * initializeSDK starts the manager with the ThreadManager worker handler and a Handler bound to
 * the calling thread's Looper, and canLoad reports whether that finished. requestAd asks the
 * manager to load the first placement with this adapter attached. cleanUp releases the same
 * placement and adapter pair. createRequest supplies the InmobiBannerAd the manager uses for the
 * loaded ad.
 */
package net.vallara.ads.adadapter.InmobiBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.selrotor.booster.InmobiBannerManager;
import com.selrotor.booster.InmobiBannerAd;
import com.selrotor.booster.BannerAdAdapter;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdManager;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.AdLog;

public class InmobiBannerAdapter extends BannerAdAdapter implements AdManager.AdAdapter {

    public static boolean initSDK(Context appContext) {
        // Only the API level is checked: below ICE_CREAM_SANDWICH (14) it logs and returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdLog.debug("InmobiBannerAdapter", "Failed to init Inmobi Banner Sdk, Android must be IceCreamSandwich or later.");
            return false;
        } else {
            return true;
        }
    }

    public static void initializeSDK(Application app, final Runnable initListener) {
        InmobiBannerManager.getInstance().initialize(app, ThreadManager.getInstance().getWorkerHandler(), new Handler(), initListener);
    }

    public InmobiBannerAdapter(Context context, AdConfig3 adConfig) {
        super(context, adConfig);
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // Skips the release when the config has no placement ids.
        if (config.getPlacementIds().length > 0) {
            InmobiBannerManager.getInstance().release(config.getPlacementIds()[0], InmobiBannerAdapter.this);
        }
    }

    @Override
    public void init() {
        config.setLoadDefaults(9000, 100, 5);
    }

    @Override
    public AdConfig3 getConfig() {
        return config;
    }

    @Override
    public AdManager.AdDisplayCallback createRequest(AdConfig3 adConfig) {
        // Builds the ad from this adapter's own config, not from the adConfig argument.
        return new InmobiBannerAd(config);
    }

    @Override
    public boolean canLoad() {
        return InmobiBannerManager.getInstance().isInitialized();
    }

    @Override
    public void requestAd() {
        //加载广告
        if (!TextUtils.isEmpty(config.getPlacementIds()[0])) {
            InmobiBannerManager.getInstance().load(config.getPlacementIds()[0], this);
        } else {
            deliverError(AdErrorFactory.create(15, "placement is empty"));
        }
    }
}
