/*
 * Loads one Google rewarded ad for the configured placement and hands it back through the base
 * adapter's deliverResults or deliverError. requestAd runs its gate checks in order, stopping at
 * the first that fails; if all pass it posts the request to the main handler. There it builds the
 * request extras, opens a trace session and starts the load. The shared loadCallback later reads
 * the requestId and rewardedAd fields that this posted block sets, closes that session and wraps
 * the ad.
 */
package net.vallara.ads.adadapter.DfpRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.selrotor.booster.CrashReporter;
import com.selrotor.booster.AdsManager2;
import com.selrotor.booster.DfpRewardedVideoAd;
import com.selrotor.booster.GoogleAdCommon;
import com.selrotor.booster.AdAdapter;
import com.selrotor.booster.BaseAdAdapter;
import com.selrotor.booster.AdClickEvent;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.NetworkChecker;
import com.selrotor.booster.AdTraceSession;
import com.selrotor.booster.AppContext;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.AdLog;

import java.util.ArrayList;
import java.util.List;

public class DfpRewardedVideoAdapter extends BaseAdAdapter {
    private static final String TAG = DfpRewardedVideoAdapter.class.getSimpleName();

    /**
     * Replaced on every request; the callback reads this field when it fires, not the instance
     * that started the load.
     */
    private RewardedAd rewardedAd;
    /**
     * One callback instance serves every request; both outcomes first end the trace session named
     * by the current requestId.
     */
    private RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            AdTraceSession.endSession(requestId);
            // A successful load is always delivered as a list holding exactly one ad.
            DfpRewardedVideoAd ad = new DfpRewardedVideoAd(config, rewardedAd);
            List<AdClickEvent> adList = new ArrayList<>();
            adList.add(ad);
            deliverResults(adList);
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            AdTraceSession.endSession(requestId);
            deliverError(AdErrorFactory.create(TAG, "Rewarded Ad Failed To Load : " + errorCode));
        }
    };

    /**
     * Assigned on the main thread inside the posted request, just before loadAd, so the callback
     * can end that session.
     */
    private String requestId;

    public DfpRewardedVideoAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    /**
     * Returns whether the rewarded ad classes can be loaded, which makes it usable as a presence
     * check before any ad is requested.
     */
    public static boolean initSDK(Context context) {
        try {
            // Fails with an Error when the Google ads SDK is missing
            RewardedAd.class.getSimpleName();
            return true;
        } catch (Error e) {
            try {
                // The report is wrapped again so that a failing crash reporter still lets the
                // method return false instead of throwing.
                CrashReporter.getInstance().report(e);
            } catch (Throwable ignored) {
            }
            return false;
        }

    }

    /**
     * Initialization callbacks run on the ThreadManager handler, not necessarily the main thread.
     */
    public static void initializeSDK(final Application application, final Runnable initListener) {
        GoogleAdCommon.initialize(application, initListener, ThreadManager.getInstance().getHandler());
    }

    @Override
    public void cleanUp() {
        super.cleanUp();

        AdLog.d(TAG, "Admob reward adapter cancelled");
    }

    @Override
    public void init() {
        this.config.setCacheParams(30 * 60, 3, 1);
    }

    @Override
    public boolean canLoad() {
        return GoogleAdCommon.isSdkReady();
    }

    @Override
    public void requestAd() {
        // Checks run in a fixed order and only the first failure is reported: with Play Services
        // missing and no placement ids, only error 30 is delivered.
        if (!GoogleAdCommon.isPlayServicesAvailable()) {
            deliverError(AdErrorFactory.create(30));
        } else if (config.getPlacementIds().length <= 0) {
            AdLog.w("Dfp reward Adapter onLoad() must have plamentId");
            deliverError(AdErrorFactory.create(15));
        } else if (!AdsManager2.getInstance().isGdprConsentGranted() && GoogleAdCommon.isHuawei) {
            deliverError(AdErrorFactory.create(config.getErrorCode(), "GDPR NOT CONSENT HUWEI User can't onLoad "));
        } else if (!NetworkChecker.isAllowed(AppContext.getContext(), config.getNetworkType())) {
            deliverError(AdErrorFactory.create(14));
        } else {
            // The load runs later on the main handler, so requestAd returns before any request is
            // built.
            ThreadManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder();
                    if (!TextUtils.isEmpty(config.getContentUrl())) {
                        requestBuilder.setContentUrl(config.getContentUrl());
                    }

                    Bundle extrasBundle = new Bundle();
                    if (!AdsManager2.getInstance().isGdprConsentGranted()) {
                        // AdMob reads npa=1 as a request for non-personalized ads.
                        extrasBundle.putString("npa", "1");
                    }
                    // The literal "unknow" means no rating; any other status is forwarded as the
                    // content rating, and getDebugStatus must not return null here.
                    if (!AdsManager2.getInstance().getDebugStatus().equals("unknow")) {
                        extrasBundle.putString("max_ad_content_rating", AdsManager2.getInstance().getDebugStatus());
                    }
                    requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle);

                    // In debug builds the second placement id, when present, is used as a test
                    // device id rather than a placement.
                    if (AdLog.isDebug() && (config.getPlacementIds().length > 1)) {
                        requestBuilder.addTestDevice(config.getPlacementIds()[1]);
                    }

                    // A failure in reportStart is only reported, so it never stops the load that
                    // follows.
                    try {
                        reportStart();
                    } catch (Throwable t) {
                        try {
                            CrashReporter.getInstance().report(t);
                        } catch (Throwable ignored) {
                        }
                    }

                    requestId = AdTraceSession.startSession("adapter_request_async", "vendor", "ADMOBREWARD");
                    // Only the first placement id is used for the ad unit.
                    rewardedAd = new RewardedAd(context, config.getPlacementIds()[0]);
                    rewardedAd.loadAd(requestBuilder.build(), loadCallback);
                }
            });
        }
    }
}
