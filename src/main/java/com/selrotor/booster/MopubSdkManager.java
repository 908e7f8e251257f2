/*
 * Starts the MoPub SDK once per process, sets up bidding adapters for MoPub interstitial and
 * banner adapters, and pushes GDPR consent into MoPub. initialize reads an app id from config,
 * posts the SDK start to the main handler and tracks progress in two static flags. The SDK's
 * completion callback applies consent, marks the manager initialized and sends a finish broadcast
 * limited to the app's own package. updateConsent acts only once the SDK reports itself
 * initialized. loadBiddingAdapters builds one adapter for each configured bidding entry and passes
 * the list, and each adapter's results, to the parent MoPub adapter.
 */
package com.selrotor.booster;

import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentData;
import com.mopub.common.privacy.PersonalInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MopubSdkManager {
    private static final String TAG = "MopubAdCommon";
    /**
     * Becomes true only in onInitializationFinished; once it is true, initialize runs finished
     * synchronously on the caller's thread and returns.
     */
    private static boolean initialized = false;
    /**
     * Set after initializeSdk returns without throwing and cleared on completion; it stops a
     * second queued start from calling initializeSdk again.
     */
    private static boolean initializing = false;

    public static synchronized void initialize(final Application application, final Runnable finished, final Handler mainHandler) {
        if (initialized) {
            if (finished != null) {
                finished.run();
            }
            return;
        }

        // The app id is taken from the first non-empty entry among the native, banner and
        // interstitial entries, in that order.
        String appId = ConfigReader.getString("", new String[]{"adAdapter", "mopubnative", "appid"});
        if (TextUtils.isEmpty(appId)) {
            appId = ConfigReader.getString("", new String[]{"adAdapter", "mopubbanner", "appid"});
        }

        if (TextUtils.isEmpty(appId)) {
            appId = ConfigReader.getString("", new String[]{"adAdapter", "mopubinterstitial", "appid"});
        }

        // With no app id the SDK is never started; finished still runs, and isInitialized stays
        // false.
        if (TextUtils.isEmpty(appId)) {
            if (finished != null) {
                finished.run();
            }
            return;
        }

        final SdkInitializationListener sdkInitializationListener = new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                updateConsent(AdsManager2.getInstance().isGdprConsentGranted());
                initialized = true;
                initializing = false;

                // setPackage limits the finish broadcast to receivers in this app.
                AppContext.getContext().sendBroadcast(new Intent("net.vallara.ads.adadapter.MOPUB_INITIALIZESDK_FINISH").setPackage(AppContext.getContext().getPackageName()));
            }
        };

        // Created on the calling thread, so that thread needs a Looper; finished is later posted
        // back to it.
        final Handler fHandler = new Handler();

        final String finalAppId = appId;
        final Handler handler = mainHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                        // Rechecked on the handler thread, because several initialize calls may
                        // queue runnables before the first one runs.
                        if (!initialized && !initializing) {
                            ModuleLog.debug(TAG, "initialize");
                            String traceId = AdTraceSession.start("adapter_init", "vendor", "MOPUB");
                            try {
                                // 初始化SDK
                                SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(finalAppId).build();
                                com.mopub.common.MoPub.initializeSdk(application.getApplicationContext(), sdkConfiguration, sdkInitializationListener);
                            } finally {
                                // The trace closes when initializeSdk returns, so it times the
                                // call and not the later completion callback.
                                AdTraceSession.end(traceId);
                            }
                            initializing = true;
                        }
                    } catch (Throwable e) {
                        ModuleLog.info(TAG, "init exception:  " + Log.getStackTraceString(e));
                        try {
                            CrashReporter.getInstance().logException(e);
                        } catch (Throwable throwable) {
                        }
                } finally {
                    // Runs in finally, so finished is posted whether the start succeeded, threw or
                    // was skipped, without waiting for onInitializationFinished.
                    if (finished != null) {
                        fHandler.post(finished);
                    }
                }
            }
        });
    }

    public static void loadBiddingAdapters(final Context context, final AdConfig3 adConfig, final BaseAdAdapter adapter) {
        List<AdAdapter> biddingAdapters = new ArrayList<>();
        // Each entry under biddingIds must be a Map whose ids value is a mutable List; when the
        // list is missing or empty, no bidding adapters are made.
        List bidIdConfigList = MapUtils.getList(adConfig.getConfigMap(), "biddingIds");
        if (bidIdConfigList != null && bidIdConfigList.size() > 0) {
            for(int i=0; i<bidIdConfigList.size(); i++) {
                Map adConfigForBidding;
                //loop whole biddingIds from adConfig.
                Map bidIdConfig = (Map) bidIdConfigList.get(i);
                // The config entry is changed in place: its biddingIds key becomes MOPUB, and the
                // parent's first id is appended to its ids. With ids [a] and parent id b the list
                // becomes [a, b]; a later call finds b already there and leaves the list
                // unchanged.
                bidIdConfig.put("biddingIds", "MOPUB");
                List ids = (List)bidIdConfig.get("ids");
                if (!ids.contains(adConfig.getIds()[0]))
                    ids.add(adConfig.getIds()[0]);
                adConfigForBidding = bidIdConfig;

                // The bidding config shares the parent's placement name, ad type and extras.
                AdConfig3 configForBidding = AdConfig3.fromMap(adConfigForBidding, adConfig.getPlacementName(), adConfig.getAdType());
                configForBidding.setExtras(adConfig.getExtras());
                // 创建bidding adapter
                AdAdapter adAdapter = AdAdapter.create(context, configForBidding);
                if (adAdapter != null) {
                    // A result counts as success only when the ads list is non-null and the error
                    // is null; anything else goes to onBidVendorFailed.
                    adAdapter.setListener(new BaseAdAdapter.LoadCallback() {
                        @Override
                        public void onResult(AdAdapter bidAdapter, List<AdClickEvent> ads2, AdError2 error) {
                            //报告mopub bidding adapter的结果
                            if (ads2 != null && error == null) {

                                // Any parent that is not a MopubInterstitialAdapter is cast to
                                // MopubBannerAdapter, so other adapter types throw
                                // ClassCastException.
                                if (adapter instanceof net.vallara.ads.adadapter.MopubInterstitialAdapter.MopubInterstitialAdapter) {
                                    ((net.vallara.ads.adadapter.MopubInterstitialAdapter.MopubInterstitialAdapter) adapter).onBidVendorLoaded(ads2);
                                } else {
                                    ((net.vallara.ads.adadapter.MopubBannerAdapter.MopubBannerAdapter) adapter).onBidVendorLoaded(ads2);
                                }
                            } else {
                                if (adapter instanceof net.vallara.ads.adadapter.MopubInterstitialAdapter.MopubInterstitialAdapter) {
                                    ((net.vallara.ads.adadapter.MopubInterstitialAdapter.MopubInterstitialAdapter) adapter).onBidVendorFailed(error);
                                } else {
                                    ((net.vallara.ads.adadapter.MopubBannerAdapter.MopubBannerAdapter) adapter).onBidVendorFailed(error);
                                }
                            }
                        }
                    });
                    biddingAdapters.add(adAdapter);
                } else {
                    // Adapters that cannot be created are only logged and are left out of the
                    // list.
                    ModuleLog.warn(TAG, configForBidding.getVendorName() + " create failed!");
                }
            }//for
        }

        // The list is handed over even when empty, so the parent receives a bidding set on every
        // call.
        if (adapter instanceof net.vallara.ads.adadapter.MopubInterstitialAdapter.MopubInterstitialAdapter) {
            // 报告mopubAdapter的bidding adapters
            ((net.vallara.ads.adadapter.MopubInterstitialAdapter.MopubInterstitialAdapter) adapter).setBidVendorAdapters(biddingAdapters);
            ModuleLog.warn(TAG,"hasBidVendorAdapter: " + ((net.vallara.ads.adadapter.MopubInterstitialAdapter.MopubInterstitialAdapter) adapter).hasBidVendorAdapter());
        } else {
            ((net.vallara.ads.adadapter.MopubBannerAdapter.MopubBannerAdapter) adapter).setBidVendorAdapters(biddingAdapters);
            ModuleLog.warn(TAG,"hasBidVendorAdapter: " + ((net.vallara.ads.adadapter.MopubBannerAdapter.MopubBannerAdapter) adapter).hasBidVendorAdapter());
        }
    }

    public static synchronized void updateConsent(boolean consent) {
        // The consent argument is not read; the grant or revoke decision comes from
        // AdsManager2.getGdprConsent() when the runnable runs.
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Nothing is changed before MoPub finishes initializing; onInitializationFinished
                // calls this method again at that point.
                if (com.mopub.common.MoPub.isSdkInitialized()) {
                    PersonalInfoManager personalInfoManager = com.mopub.common.MoPub.getPersonalInformationManager();
                    if (personalInfoManager != null) {
                        Boolean isGdpr = personalInfoManager.gdprApplies();
                        // A null gdprApplies is treated as not applying, so consent is left
                        // untouched.
                        if (isGdpr != null && isGdpr) {
                            String traceId = AdTraceSession.start("adapter_init_gdpr", "vendor", "MOPUB");
                            try {
                                // Only a value of 1 grants; any other value, such as 0, revokes.
                                if (AdsManager2.getInstance().getGdprConsent() == 1) {
                                    personalInfoManager.grantConsent();
                                } else {
                                    personalInfoManager.revokeConsent();
                                }
                            } finally {
                                AdTraceSession.end(traceId);
                            }
                            if (AdsManager2.getInstance().getGdprConsent() == 1) {
                                personalInfoManager.grantConsent();
                            } else {
                                personalInfoManager.revokeConsent();
                            }

                        }

                        // Consent data is logged whether or not GDPR applies.
                        ConsentData poopData = personalInfoManager.getConsentData();
                        ModuleLog.debug(TAG, "Mopub is collect " + com.mopub.common.MoPub.canCollectPersonalInformation());
                        ModuleLog.debug(TAG, poopData.getCurrentPrivacyPolicyLink());
                        ModuleLog.debug(TAG, poopData.getCurrentVendorListLink());
                    } else {
                        ModuleLog.debug(TAG, "PersonalInfoManager is empty");
                    }
                } else {
                    ModuleLog.debug(TAG, "Mopub is not initialized!!!");
                }
            }
        });
    }

    public synchronized static boolean isInitialized() {
        return initialized;
    }
}
