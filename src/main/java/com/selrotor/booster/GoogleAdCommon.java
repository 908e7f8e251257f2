/*
 * Shared Google Mobile Ads setup. It checks Play Services, initializes MobileAds with an app id
 * found in config, and keeps a global mute setting that is applied at initialization or when it
 * changes. It also builds DFP bidding vendor adapters whose results are routed into a DFP
 * interstitial or banner adapter. isSdkReady() reports readiness for ad requests: true after
 * initialization, and also, without any SDK call, on Huawei devices when GDPR consent is not
 * granted.
 */
package com.selrotor.booster;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.ads.adadapter.DfpBannerAdapter.DfpBannerAdapter;
import net.vallara.ads.adadapter.DfpInterstitialAdapter.DfpInterstitialAdapter;

public class GoogleAdCommon {
    /**
     * Set after a successful MobileAds.initialize and also when no app id is configured; a thrown
     * exception leaves it false, so the next initialize() retries.
     */
    private static volatile boolean sdkInitialized = false;
    /**
     * Caches only a positive result; while false, each isPlayServicesAvailable() call queries
     * GoogleApiAvailability again.
     */
    private static volatile boolean playServicesAvailable = false;
    /**
     * True when the brand is Huawei, or when the manufacturer is Huawei and the brand is not
     * Google; computed once when the class loads.
     */
    public static final boolean isHuawei = "Huawei".equalsIgnoreCase(Build.BRAND)
            || !"Google".equalsIgnoreCase(Build.BRAND) && "Huawei".equalsIgnoreCase(Build.MANUFACTURER);

    /**
     * Starts muted and holds the last requested state, which initialize() applies right after
     * MobileAds starts.
     */
    private static volatile boolean muted = true;

    public static boolean isPlayServicesAvailable() {
        if (!playServicesAvailable) {
            playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContext.getContext()) == ConnectionResult.SUCCESS;
        }
        return playServicesAvailable;
    }

    public static synchronized void initialize(final Application application, final Runnable initializeFinishRunnable, final Handler handler) {
        // When already initialized, or on Huawei without GDPR consent, the callback runs
        // synchronously on the caller's thread and no SDK work is done.
        if (sdkInitialized || (AdsManager2.getInstance().isGdprConsentGranted() == false && isHuawei)) {
            if (initializeFinishRunnable != null) {
                initializeFinishRunnable.run();
            }
            return;
        }
        // Bound to the calling thread's Looper, so that thread needs one; completion callbacks are
        // posted back to it.
        final Handler handler2 = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the handler thread because an earlier queued task may have
                // completed initialization in the meantime.
                if (sdkInitialized) {
                    if (initializeFinishRunnable != null) {
                        handler2.post(initializeFinishRunnable);
                    }
                    return;
                } else {
                    // The app id comes from the first non-empty value under adAdapter among
                    // admobnative, admobbanner, admobinterstitial and admobrewardedvideo, with an
                    // empty default.
                    String googleNativeAppId = ConfigReader.getString("", new String[]{"adAdapter", "admobnative", "appid"});
                    if (TextUtils.isEmpty(googleNativeAppId)) {
                        googleNativeAppId = ConfigReader.getString("", new String[]{"adAdapter", "admobbanner", "appid"});
                    }
                    if (TextUtils.isEmpty(googleNativeAppId)) {
                        googleNativeAppId = ConfigReader.getString("", new String[]{"adAdapter", "admobinterstitial", "appid"});
                    }
                    if (TextUtils.isEmpty(googleNativeAppId)) {
                        googleNativeAppId = ConfigReader.getString("", new String[]{"adAdapter", "admobrewardedvideo", "appid"});
                    }
                    if (!TextUtils.isEmpty(googleNativeAppId)) {
                        try {
                            AdLog.d("GoogleAdCommon", "MobileAds initialize");
                            long time = System.currentTimeMillis();

                            String cookie = AdTraceSession.start("adapter_init", "vendor", "GOOGLE");
                            try {
                                MobileAds.initialize(application.getApplicationContext(), googleNativeAppId);
                            } finally {
                                AdTraceSession.end(cookie);
                            }

                            AdLog.d("GoogleAdCommon", "initialize use time:" + (System.currentTimeMillis() - time));
                            sdkInitialized = true;
                            // 设置全局静音
                            MobileAds.setAppMuted(muted);
                            MobileAds.setAppVolume(muted ? 0 : 1);
                        } catch (Throwable throwable) {
                            // The failure is logged and reported; a failure inside the crash
                            // reporter itself is swallowed, so the completion callback below still
                            // runs.
                            AdLog.i("GoogleAdCommon", "init exception:  " + Log.getStackTraceString(throwable));
                            try {
                                CrashReporter.getInstance().logException(throwable);
                            } catch (Throwable ignored) {
                            }

                        }
                    } else {
                        // With no app id anywhere, the SDK is skipped but marked initialized, so
                        // isSdkReady() reports true and later initialize() calls return at once.
                        sdkInitialized = true;
                    }
                    if (initializeFinishRunnable != null) {
                        handler2.post(initializeFinishRunnable);
                    }
                }
            }
        });
    }


    /**
     * 从竞价数据结构包含的信息中创建相应的AdAdapter
     */
    public static void createBiddingAdapters(Context context, AdConfig3 adConfig, final AdAdapter dfpAdapter) {
        List<AdAdapter> list = new ArrayList<>();
        // Each entry of the "biddingIds" list is a vendor parameter map; a null or empty list
        // still ends with an empty adapter list set on dfpAdapter.
        List<Map<String, Object>> facebookList = MapUtils.getList(adConfig.getConfigMap(), "biddingIds");
        if (facebookList != null && facebookList.size() > 0) {
            for (int i = 0; i < facebookList.size(); i++) {
                Map<String, Object> platformParams = facebookList.get(i);
                // The entry map is changed in place: "biddingIds" becomes "DFP", and the parent's
                // first id is appended to its "ids" list, which must already exist as a mutable
                // list.
                platformParams.put("biddingIds", "DFP");
                List<String> dfpIds = (List<String>) platformParams.get("ids");
                dfpIds.add(adConfig.getIds()[0]);
                AdConfig3 realConfig = AdConfig3.fromMap(platformParams, adConfig.getPlacementName(), adConfig.getAdType());
                realConfig.setExtras(adConfig.getExtras());
                AdAdapter realAdapter = AdAdapter.create(context, realConfig);
                if (null != realAdapter) {
                    realAdapter.setListener(new AdAdapter.LoadCallback() {
                        @Override
                        public void onResult(AdAdapter adapter, List<AdClickEvent> clickEvents, AdError2 error) {
                            // Success needs a non-null list and a null error; otherwise the
                            // failure path receives the error, which may be null.
                            if (null != clickEvents && null == error) {
                                // dfpAdapter must be a DfpInterstitialAdapter or a
                                // DfpBannerAdapter; any other type throws ClassCastException in
                                // the else branch.
                                if (dfpAdapter instanceof DfpInterstitialAdapter) {
                                    ((DfpInterstitialAdapter) dfpAdapter).onBidVendorLoaded(clickEvents);
                                } else {
                                    ((DfpBannerAdapter) dfpAdapter).onBidVendorLoaded(clickEvents);
                                }
                            } else {
                                if (dfpAdapter instanceof DfpInterstitialAdapter) {
                                    ((DfpInterstitialAdapter) dfpAdapter).onBidVendorFailed(error);
                                } else {
                                    ((DfpBannerAdapter) dfpAdapter).onBidVendorFailed(error);
                                }
                            }
                        }
                    });
                    list.add(realAdapter);
                } else {
                    AdLog.w("GoogleAdCommon", realConfig.getVendorName() + " create failed!");
                }
            }
        }
        // Only adapters that were created are in the list, and it is handed over even when empty.
        if (dfpAdapter instanceof DfpInterstitialAdapter) {
            ((DfpInterstitialAdapter) dfpAdapter).setBidVendorAdapters(list);
            AdLog.w("GoogleAdCommon", "hasBidVendorAdapter: " + ((DfpInterstitialAdapter) dfpAdapter).hasBidVendorAdapter());
        } else {
            ((DfpBannerAdapter) dfpAdapter).setBidVendorAdapters(list);
            AdLog.w("GoogleAdCommon", "hasBidVendorAdapter: " + ((DfpBannerAdapter) dfpAdapter).hasBidVendorAdapter());
        }
    }

    public static synchronized void setMuted(boolean isMuted) {
        // Applied now if the SDK is ready, otherwise stored and applied after initialization
        if (isSdkReady()) {
            // Only a real change reaches the SDK; repeating the current state makes no SDK call.
            if (muted != isMuted) {
                AdLog.d("GoogleAdCommon", "is muted" + isMuted);
                MobileAds.setAppVolume(isMuted ? 0 : 1);
                MobileAds.setAppMuted(isMuted);
            }
        }
        muted = isMuted;
    }

    /**
     * @return 是否可以开始请求广告
     */
    public static synchronized boolean isSdkReady() {
        // Huawei without GDPR consent counts as ready even though MobileAds was not initialized.
        if (AdsManager2.getInstance().isGdprConsentGranted() == false && isHuawei) {
            return true;
        } else {
            return sdkInitialized;
        }
    }
}
