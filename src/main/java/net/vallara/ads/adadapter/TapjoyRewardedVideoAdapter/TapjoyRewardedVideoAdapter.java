/*
 * Loads one Tapjoy rewarded video per request by pairing a Tapjoy placement with a single
 * listener. onLoad checks the network policy and placement ids, obtains the placement with that
 * listener, starts the load timeout and a trace session, optionally sets bidding auction data, and
 * requests content. The listener turns no fill and request errors into onLoadFailed, and on
 * content ready wraps the callback's placement in a rewarded ad passed to onAdsLoaded. Show,
 * dismiss and click callbacks reach that ad through the shared ad field, while requestId links
 * onLoad to the callback that ends the trace.
 */
package net.vallara.ads.adadapter.TapjoyRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdLog;
import com.selrotor.booster.AdTraceSession;
import com.selrotor.booster.AppContext;
import com.selrotor.booster.CrashReporter;
import com.selrotor.booster.NetworkChecker;
import com.selrotor.booster.TapjoyInitializer;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.AdConfig3;

import java.util.ArrayList;
import java.util.HashMap;

import net.vallara.ads.base.AcbRewardAdapter;

import org.json.JSONObject;

public class TapjoyRewardedVideoAdapter extends AcbRewardAdapter {

    /**
     * Assigned in onLoad before the request; unlike the interstitial adapter this field is not
     * cleared when an ad is built.
     */
    private TJPlacement placement;
    /**
     * The ad built on content ready; later show, dismiss and click callbacks go to it and are
     * ignored while it is null.
     */
    private com.selrotor.booster.TapjoyRewardedVideoAdapter ad;
    /**
     * Trace id opened in onLoad and closed in onContentReady or onRequestFailure.
     */
    private String requestId;
    private TJPlacementListener placementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            AdLog.d("TapjoyRewardedVideoAdapter", "Tapjoy Request Success，tjPlacement ：" + tjPlacement.getName());
            AdLog.d("TapjoyRewardedVideoAdapter", "Tapjoy Request Success，contentAvailable ：" + tjPlacement.isContentAvailable());
            // A successful request with no content available is treated as a failed load right
            // away.
            if (!tjPlacement.isContentAvailable()) {
                onLoadFailed(AdErrorFactory.create("Tapjoy RewardedVideo", "Tapjoy placement isContentAvailable : " + tjPlacement.isContentAvailable()));
            }
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            AdTraceSession.end(requestId);
            AdLog.d("TapjoyRewardedVideoAdapter", "Tapjoy Request Ready，tjPlacement ：" + placement.getName());
            // Fails unless onLoad stored a placement and the callback reports content available.
            if (placement == null || !tjPlacement.isContentAvailable()) {
                AdLog.d("TapjoyRewardedVideoAdapter", "Tapjoy Request Ready，，tjPlacement fail:" + placement.getName());
                onLoadFailed(AdErrorFactory.create("Tapjoy RewardedVideo", "Tapjoy placement failed!"));
            } else {
                AdLog.d("TapjoyRewardedVideoAdapter", "Tapjoy Request，tjPlacement ：" + placement.getName());
                // The ad wraps the placement passed to this callback, not the stored field.
                ad = new com.selrotor.booster.TapjoyRewardedVideoAdapter(vendorConfig, tjPlacement);
                ArrayList ads = new ArrayList();
                ads.add(ad);
                onAdsLoaded(ads);
            }

        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            if (ad != null) {
                ad.onAdDisplayed();
            }
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            if (ad != null) {
                ad.onAdClosed();
            }
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {
            if (ad != null) {
                ad.onAdClicked();
            }
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            AdTraceSession.end(requestId);
            // The trace is ended before the failure is reported, matching onContentReady, so the
            // failure path closes it too.
            onLoadFailed(AdErrorFactory.create("Tapjoy RewardedVideo", tjError.message));
        }
    };

    public TapjoyRewardedVideoAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    /**
     * The flag is passed only to the Tapjoy debug setting.
     */
    public static void setDebugEnabled(boolean enabled) {
        Tapjoy.setDebugEnabled(enabled);
    }

    public static boolean initSDK(Context context) {
        try {
            // Loading the Tapjoy class here detects an SDK missing from the classpath; the
            // resulting Error is logged and init returns false.
            Tapjoy.class.getSimpleName();
        } catch (Error e) {
            try {
                CrashReporter.getInstance().logException(e);
                return false;
            } catch (Throwable th) {
                return false;
            }
        }
        if (Build.VERSION.SDK_INT < 14) {
            AdLog.e("TapjoyRewardedVideoAdapter", "Failed to init Tapjoy RewardedVideo SDK, Android must be GINGERBREAD or later.");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, final Runnable runnable) {
        // The runnable reaches the initializer only when initSDK succeeds; otherwise it is not run
        // from here.
        if (initSDK(application)) {
            TapjoyInitializer.initialize(application, runnable, ThreadManager.getInstance().getCallbackHandler());
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void initDefaultConfig() {
        vendorConfig.setLoadDefaults(86400, 0, 5, 0);
    }

    @Override
    public boolean isSdkInitialized() {
        return TapjoyInitializer.isInitialized();
    }


    @Override
    public void onLoad() {
        // A network disallowed by the config's policy fails the load with error code 14 before
        // Tapjoy is touched.
        if (!NetworkChecker.isNetworkAllowed(AppContext.getContext(), vendorConfig.getNetworkPolicy())) {
            onLoadFailed(AdErrorFactory.create(14));
            return;
        }
        try {
            // With no placement ids the load fails with error code 15 and no Tapjoy placement is
            // created.
            if (vendorConfig.getPlacementIds().length <= 0) {
                AdLog.error("Tapjoy RewardedVideo Adapter onLoad() must have plamentId");
                onLoadFailed(AdErrorFactory.create(15));
                return;
            }
            AdLog.d("TapjoyRewardedVideoAdapter", "Tapjoy RewardedVideo Adapter onLoad() plamentId ：" + vendorConfig.getPlacementIds()[0]);
            // Storing the placement before requestContent lets the ready callback see a non-null
            // field.
            placement = Tapjoy.getPlacement(vendorConfig.getPlacementIds()[0], placementListener);
            startLoadTimeout();
            requestId = AdTraceSession.start("adapter_request_async", "vendor", "TAPJOYREWARD");
            // Only configs whose bidding params map "biddingIds" to FACEBOOK get mediation name
            // and auction data set.
            if ("FACEBOOK".equals(vendorConfig.getBiddingParams().get("biddingIds"))) {
                placement.setMediationName("facebook");
                placement.setAdapterVersion("0.4.1");
                HashMap<String, String> auctionData = new HashMap<>();
                try {
                    // Example: {"id":"x","ext_data":"y"} puts id=x and ext_data=y; if parsing or
                    // either getString throws, neither key is added and the empty map is still
                    // passed to setAuctionData.
                    JSONObject jsonObject = new JSONObject((String) vendorConfig.getBiddingPayloads().get("fbpayload"));
                    String id = jsonObject.getString("id");
                    String extData = jsonObject.getString("ext_data");
                    auctionData.put("id", id);
                    auctionData.put("ext_data", extData);
                } catch (Exception e) {
                    AdLog.error("Tapjoy RewardedVideo " + Log.getStackTraceString(e));
                }
                placement.setAuctionData(auctionData);
            }
            placement.requestContent();
        } catch (Throwable e) {
            // Every Throwable thrown above, including from getPlacement or requestContent, is
            // reported as a code 9 load failure with its stack trace.
            onLoadFailed(AdErrorFactory.create(9,
                    new StringBuilder("Unexpected exception ")
            .append(e == null ? "exception=null" : Log.getStackTraceString(e)).toString()));
        }
    }
}
