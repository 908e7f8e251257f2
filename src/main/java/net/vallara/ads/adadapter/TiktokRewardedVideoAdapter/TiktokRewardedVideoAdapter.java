/*
 * Loads one rewarded video ad through the openadsdk library for the BaseAdAdapter pipeline.
 * Initialization is shared through TiktokInitializer: initializeSDK starts it and isSdkReady reads
 * its state. loadAd validates the app id, app name and placement ids from configuration, then
 * checks the allowed network, failing synchronously on the first problem. The SDK request itself
 * is posted to the ThreadManager handler. Its listener either reports a vendor error or wraps the
 * loaded ad and delivers it alone in a result list.
 */
package net.vallara.ads.adadapter.TiktokRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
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

public class TiktokRewardedVideoAdapter extends BaseAdAdapter {

    public TiktokRewardedVideoAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    /**
     * Always true; readiness is decided by isSdkReady through TiktokInitializer instead.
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
        // Uses the same ThreadManager handler that loadAd later posts its request to.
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

        // These are read from the global config under adAdapter/tiktokrewardedvideo and are only
        // tested for presence; the AdSlot built below never receives them.
        String appId = ConfigReader.getString("", new String[]{"adAdapter", "tiktokrewardedvideo", "appid"});
        String appName = ConfigReader.getString("", new String[]{"adAdapter", "tiktokrewardedvideo", "appname"});

        // The checks go in order: app id, app name, then placement ids, and the first failure
        // returns. Each failure uses the same error code, and a null or empty string both count as
        // missing.
        if(TextUtils.isEmpty(appId)){
            AdLog.error("Tiktok rewardedvideo Adapter onLoad() must have appId");
            notifyLoadFailed(AdErrorFactory.create(15));
            return;
        }else if (TextUtils.isEmpty(appName) ){
            AdLog.error("Tiktok rewardedvideo Adapter onLoad() must have appName");
            notifyLoadFailed(AdErrorFactory.create(15));
            return;
        }else if (config.getPlacementIds().length <= 0) {
            AdLog.error("Tiktok rewardedvideo Adapter onLoad() must have plamentId");
            notifyLoadFailed(AdErrorFactory.create(15));
            return;
        }


        // Checked only after the configuration passes, so a configuration error takes precedence
        // over a network restriction.
        if (!NetworkChecker.isNetworkAllowed(context, config.getRequiredNetwork())) {
            notifyLoadFailed(AdErrorFactory.create(14));
            return;
        }

        // Work inside this Runnable happens after loadAd has returned, on the ThreadManager
        // handler.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                // Screen metrics come from AppContext here rather than from the adapter's own
                // context.
                DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
                int screenWidth = dm.widthPixels;// 屏幕宽（像素，如：480px）
                int screenHeight = dm.heightPixels;// 屏幕高（像素，如：800p）
                // The vendor config is reached through getConfig(). A videoOrientation of
                // "vertical" gives orientation 1 below, and anything else, such as "landscape",
                // gives 2.
                String adOrientation = MapUtils.getString(getConfig().getVendorConfig(), "vertical", new String[]{"videoOrientation"});


                TTAdManager ttAdManager = TTAdSdk.getAdManager();
                TTAdNative mTTAdNative = ttAdManager.createAdNative(AppContext.getContext());
                // The request uses only placement id index 0 and asks for images at full screen
                // size, for example 720 by 1280 on such a display.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(config.getPlacementIds()[0])
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(screenWidth, screenHeight)
                        .setOrientation(!adOrientation.equals("vertical") ? 2 : 1) //设置开发者视频播放方向
                        .build();

                // Marks the start before issuing the request, so the start report precedes onError
                // or onRewardVideoAdLoad.
                reportStart();
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        AdLog.debug("Tiktok Rewarded Video onError ====> errorCode = " + errorCode + " errorMsg = " + errorMessage);
                        // The vendor error carries just the message; the error code is only
                        // logged.
                        notifyLoadFailed(AdErrorFactory.createVendorError("TiktokRewardedVideo", errorMessage));
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {

                       // The SDK ad is wrapped with this adapter's config, and that wrapper is
                       // what gets delivered.
                       com.selrotor.booster.TiktokRewardedVideoAdapter rewardedAd = new com.selrotor.booster.TiktokRewardedVideoAdapter(config, ttRewardVideoAd);

                        ArrayList results = new ArrayList<>();
                        results.add(rewardedAd);
                        deliverResults(results);
                    }

                    // Delivery already happened in onRewardVideoAdLoad, so the cached notice is
                    // ignored.
                    @Override
                    public void onRewardVideoCached() {

                    }
                });
            }
        });
    }
}
