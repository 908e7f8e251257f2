/*
 * Loads one Tapjoy interstitial per request by driving a Tapjoy placement through a single
 * listener. onLoad checks the network policy and placement ids, creates the placement with that
 * listener, starts the load timeout and a trace session, adds auction data when bidding says so,
 * then requests content. The listener reports no fill or request failure through onLoadFailed and,
 * on content ready, wraps the stored placement in an ad object and passes it to onAdsLoaded. The
 * fields placement, ad and requestId are shared between onLoad and these callbacks, so onLoad must
 * set them before requestContent.
 */
package net.vallara.ads.adadapter.TapjoyInterstitialAdapter;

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

import net.vallara.ads.base.AcbInterstitialAdapter;

import org.json.JSONObject;

public class TapjoyInterstitialAdapter extends AcbInterstitialAdapter {

    /**
     * Set in onLoad before the request goes out and cleared once onContentReady hands it to an ad
     * object.
     */
    private TJPlacement placement;
    /**
     * The most recently loaded ad; show, dismiss and click callbacks are forwarded to it and
     * dropped while it is null.
     */
    private com.selrotor.booster.TapjoyInterstitialAdapter ad;
    /**
     * Trace id from AdTraceSession.start in onLoad, closed by onContentReady or onRequestFailure.
     */
    private String requestId;
    private TJPlacementListener placementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            AdLog.d("TapjoyInterstitialAdapter", "Tapjoy Request Success，tjPlacement ：" + tjPlacement.getName());
            AdLog.d("TapjoyInterstitialAdapter", "Tapjoy Request Success，contentAvailable ：" + tjPlacement.isContentAvailable());
            // A request can succeed with no fill; that case is reported as a load failure here
            // without waiting for onContentReady.
            if (!tjPlacement.isContentAvailable()) {
                onLoadFailed(AdErrorFactory.create("Tapjoy Interstitial", "Tapjoy placement isContentAvailable : " + tjPlacement.isContentAvailable()));
            }
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            AdTraceSession.end(requestId);
            AdLog.d("TapjoyInterstitialAdapter", "Tapjoy Request Ready，tjPlacement ：" + tjPlacement.getName());
            // The field is null when onLoad never stored a placement or an earlier ready callback
            // already took it, and both cases fail the load.
            if (placement == null || !tjPlacement.isContentAvailable()) {
                onLoadFailed(AdErrorFactory.create("Tapjoy Interstitial", "Tapjoy placement failed!"));
            } else {
                ad = new com.selrotor.booster.TapjoyInterstitialAdapter(vendorConfig, placement);
                ArrayList ads = new ArrayList();
                ads.add(ad);
                // Clearing the field hands the placement over to the ad, so a repeated ready
                // callback for the same request takes the failure branch above.
                placement = null;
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
            AdLog.d("TapjoyInterstitialAdapter", "Tapjoy onClicked");
            if (ad != null) {
                ad.onAdClicked();
            }
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            AdTraceSession.end(requestId);
            // Ending the trace here as well as in onContentReady closes it on the failure path
            // too.
            onLoadFailed(AdErrorFactory.create("Tapjoy Interstitial", tjError.message));
        }
    };

    public TapjoyInterstitialAdapter(Context context, AdConfig3 config) {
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
            // Touching the Tapjoy class forces it to load; if the SDK is not on the classpath, the
            // linkage Error is caught, reported and init is refused.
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
            AdLog.e("TapjoyInterstitialAdapter", "Failed to init Tapjoy Interstitial SDK, Android must be GINGERBREAD or later.");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, final Runnable runnable) {
        // The runnable is handed to the initializer only when initSDK returns true; on the false
        // path this method calls nothing.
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
        // The network policy is checked before any Tapjoy call, and a disallowed network fails the
        // load with error code 14.
        if (!NetworkChecker.isNetworkAllowed(AppContext.getContext(), vendorConfig.getNetworkPolicy())) {
            onLoadFailed(AdErrorFactory.create(14));
            return;
        }
        try {
            if (vendorConfig.getPlacementIds().length <= 0) {
                AdLog.error("Tapjoy Interstitial Adapter onLoad() must have plamentId");
                onLoadFailed(AdErrorFactory.create(15));
                return;
            }
            AdLog.d("TapjoyInterstitialAdapter", "Tapjoy Interstitial Adapter onLoad() plamentId ：" + vendorConfig.getPlacementIds()[0]);
            // The placement is stored before requestContent below, which is what lets
            // onContentReady find it.
            placement = Tapjoy.getPlacement(vendorConfig.getPlacementIds()[0], placementListener);
            startLoadTimeout();
            // The trace id is assigned before the request is sent, so the listener's callbacks can
            // end it.
            requestId = AdTraceSession.start("adapter_request_async", "vendor", "TAPJOYINTERSTITIAL");
            // Auction data is attached only when the bidding params name FACEBOOK under
            // "biddingIds"; other requests go out without it.
            if ("FACEBOOK".equals(vendorConfig.getBiddingParams().get("biddingIds"))) {
                placement.setMediationName("facebook");
                placement.setAdapterVersion("0.4.1");
                HashMap<String, String> auctionData = new HashMap<>();
                try {
                    // Example: a payload of {"id":"a","ext_data":"b"} yields id=a and ext_data=b;
                    // a missing key, a non-string or malformed payload throws before either put,
                    // and an empty map is still set below.
                    JSONObject jsonObject = new JSONObject((String) vendorConfig.getBiddingPayloads().get("fbpayload"));
                    String id = jsonObject.getString("id");
                    String extData = jsonObject.getString("ext_data");
                    auctionData.put("id", id);
                    auctionData.put("ext_data", extData);
                } catch (Exception e) {
                    AdLog.error("Tapjoy Interstitial " + Log.getStackTraceString(e));
                }
                placement.setAuctionData(auctionData);
            }
            placement.requestContent();
        } catch (Throwable e) {
            // Any Throwable from the Tapjoy calls becomes a load failure with code 9 and the stack
            // trace, so onLoad does not throw to its caller.
            onLoadFailed(AdErrorFactory.create(9,
                    new StringBuilder("Unexpected exception ")
            .append(e == null ? "exception=null" : Log.getStackTraceString(e)).toString()));
        }
    }
}
