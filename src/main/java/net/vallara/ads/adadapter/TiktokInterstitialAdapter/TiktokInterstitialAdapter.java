/*
 * Loads one full-screen video ad through the openadsdk library and hands it to the BaseAdAdapter
 * pipeline. initializeSDK starts the shared TiktokInitializer at process start, and isSdkReady
 * reports whether it has finished. loadAd checks the app id, app name and placement ids, then the
 * allowed network, and fails early through notifyLoadFailed if any check fails. Otherwise it posts
 * the SDK request to the ThreadManager handler. The SDK listener then either reports a vendor
 * error or wraps the ad and delivers it as a one-element result list.
 */
package net.vallara.ads.adadapter.TiktokInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.selrotor.booster.TiktokInitializer;
import com.selrotor.booster.AdAdapter;
import com.selrotor.booster.BaseAdAdapter;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.NetworkChecker;
import com.selrotor.booster.ConfigReader;
import com.selrotor.booster.AppContext;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.AdLog;
import com.selrotor.booster.MapUtils;

import java.util.ArrayList;

public class TiktokInterstitialAdapter extends BaseAdAdapter{

    /**
     * Holds the last loaded ad wrapper; it is replaced on every successful load and written only
     * from the SDK load callback.
     */
    private com.selrotor.booster.TiktokInterstitialAdapter tiktokAd;

    public TiktokInterstitialAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    /**
     * Always true; real readiness comes from isSdkReady, which asks TiktokInitializer.
     */
    public static boolean initSDK(Context context){
        return true;
    }


    /**
     * initializeSDK()
     * app process初始化时回调接口，将调用sdk的必要初始化接口。
     * @param app  --Application对象
     * @param callback  --初始化完成回调
     */
    public static void initializeSDK(Application app, Runnable callback){

        // The ThreadManager handler is handed to the initializer, and loadAd posts its SDK request
        // to the same handler.
        TiktokInitializer.initialize(app, callback, ThreadManager.getInstance().getHandler());
    }


    @Override
    public void setLoadConfig() {
        config.setLoadParams(3600 , 100, 5);
    }

    @Override
    public boolean isSdkReady() {
        return TiktokInitializer.isInitialized();
    }


    @Override
    public void loadAd() {

        // Both values come from the global config under adAdapter/tiktokinterstitial, not from
        // this placement's config. They are only checked for presence below and never reach the
        // AdSlot.
        String appId = ConfigReader.getString("", new String[]{"adAdapter", "tiktokinterstitial", "appid"});
        String appName = ConfigReader.getString("", new String[]{"adAdapter", "tiktokinterstitial", "appname"});

        // The checks run in order: app id, app name, then placement ids. The first failure ends
        // the load, and all three report the same error code. TextUtils.isEmpty treats null and an
        // empty value alike.
        if(TextUtils.isEmpty(appId)){
            AdLog.error("Tiktok Intersitial Adapter onLoad() must have appId");
            notifyLoadFailed(AdErrorFactory.create(15));
            return;
        }else if (TextUtils.isEmpty(appName) ){
            AdLog.error("Tiktok Intersitial Adapter onLoad() must have appName");
            notifyLoadFailed(AdErrorFactory.create(15));
            return;
        }else if (config.getPlacementIds().length <= 0) {
            AdLog.error("Tiktok Interstitial Adapter onLoad() must have plamentId");
            notifyLoadFailed(AdErrorFactory.create(15));
            return;
        }

        // Network policy is checked after configuration, so a misconfigured adapter reports the
        // configuration error even when the network is not allowed.
        if (!NetworkChecker.isNetworkAllowed(context, config.getRequiredNetwork())) {
            notifyLoadFailed(AdErrorFactory.create(14));
            return;
        }

        // Everything from here runs later on the ThreadManager handler, while the failures above
        // are reported synchronously inside loadAd.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;// 屏幕宽（像素，如：480px）
                int screenHeight = dm.heightPixels;// 屏幕高（像素，如：800p）
                // The orientation comes from the vendor config key videoOrientation: "vertical"
                // maps to 1 below, and any other value, such as "horizontal", maps to 2.
                String adOrientation = MapUtils.getString(config.getVendorConfig(), "vertical", new String[]{"videoOrientation"});


                TTAdManager ttAdManager = TTAdSdk.getAdManager();
                TTAdNative mTTAdNative = ttAdManager.createAdNative(AppContext.getContext());
                // Only the first placement id is used. The accepted image size is the full screen
                // in pixels, for example 1080 by 1920 on such a display.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(config.getPlacementIds()[0])
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(screenWidth, screenHeight)
                        .setOrientation(!adOrientation.equals("vertical") ? 2 : 1) //设置开发者视频播放方向
                        .build();

                // Reported just before the request, so it comes before whichever listener callback
                // follows.
                reportStart();
                mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        AdLog.debug("Tiktok Full Screen Video onError ====> errorCode = " + errorCode + " errorMsg = " + errorMessage);
                        // Only the message goes into the vendor error; the numeric code appears
                        // only in the debug log.
                        notifyLoadFailed(AdErrorFactory.createVendorError("TiktokFullScreenVideo", errorMessage));
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {

                        // Wraps the SDK ad with this adapter's config, so callers receive the
                        // wrapper rather than the raw SDK object.
                        tiktokAd = new com.selrotor.booster.TiktokInterstitialAdapter(config, ttFullScreenVideoAd);

                        ArrayList results = new ArrayList<>();
                        results.add(tiktokAd);
                        deliverResults(results);
                    }

                    // Results are already delivered in onFullScreenVideoAdLoad, so caching
                    // completion triggers nothing.
                    @Override
                    public void onFullScreenVideoCached() {

                    }
                });
            }
        });
    }
}
