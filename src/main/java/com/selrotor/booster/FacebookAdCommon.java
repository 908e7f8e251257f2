/*
 * Shared setup for the Facebook Audience Network vendor: it builds bidding-kit bidders for
 * AppLovin, Facebook and Tapjoy, turns a config's "mediatedVendor" entries into per-vendor
 * adapters that all report into one load listener, and runs the SDK initialization. Two class-wide
 * volatile flags track that initialization: initializing is set once the SDK request is issued,
 * and initialized is set by the SDK's init listener. After that, initialize() runs its callback
 * directly on the caller's thread.
 */
package com.selrotor.booster;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.biddingkit.applovin.AppLovinBidder;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.AppLovinAdFormat;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.gen.TapjoyAdFormat;
import com.facebook.biddingkit.tapjoy.TapjoyBidder;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookAdCommon {
    /**
     * Set only by the Audience Network init listener; once true, initialize() returns at once and
     * isInitialized() reports true.
     */
    private static volatile boolean initialized = false;
    /**
     * True from issuing the SDK init request until its listener fires, so a later queued task does
     * not start a second request.
     */
    private static volatile boolean initializing = false;

    public static Bidder createAppLovinBidder(AppLovinAdFormat format) {
        // The bid token is read from the AppLovin SDK when the bidder is built, so that SDK must
        // already be usable through AppContext.
        return new AppLovinBidder.Builder(AppContext.getContext().getPackageName(), "Android", format, AppLovinSdk.getInstance(AppContext.getContext()).getAdService().getBidToken()).build();
    }

    public static Bidder createFacebookBidder(String appId, String placementId, FacebookAdBidFormat format, String buyerId) {
        return new FacebookBidder.Builder(appId, placementId, format, buyerId).build();
    }

    public static Bidder createTapjoyBidder(String appId, String placementId, TapjoyAdFormat format) {
        return new TapjoyBidder.Builder(appId, placementId, format, Tapjoy.getUserToken()).build();
    }

    /**
     * 从竞价数据结构包含的信息中创建相应的AdAdapter
     */
    public static Map<String, AdAdapter> createBiddingAdapters(Context context, final AdConfig3 adConfig, final AdLoadListener listener) {
        Map<String, AdAdapter> vendorAdapterMap = new HashMap<>();
        // Each entry is a vendor parameter map; a null or empty list yields an empty result map.
        List<Map<String, Object>> facebookList = MapUtils.getList(adConfig.getConfigMap(), "mediatedVendor");
        if (facebookList != null && facebookList.size() > 0) {
            for (int i = 0; i < facebookList.size(); i++) {
                Map<String, Object> platformParams = facebookList.get(i);
                // Tags the entry with "FACEBOOK" under "biddingIds" before it is parsed, writing
                // into the caller's config map in place.
                platformParams.put("biddingIds", "FACEBOOK");
                AdConfig3 realConfig = AdConfig3.fromMap(platformParams, adConfig.getPlacementName(), adConfig.getAdType());
                realConfig.setExtras(adConfig.getExtras());
                AdAdapter realAdapter = AdAdapter.create(context, realConfig);
                if (null != realAdapter) {
                    realAdapter.setListener(new AdAdapter.LoadCallback() {
                        @Override
                        public void onResult(AdAdapter adapter, List<AdClickEvent> clickEvents, AdError2 error) {
                            // Success needs both a non-null click-event list and no error;
                            // anything else goes to onError, which can then receive null.
                            if (null != clickEvents && null == error) {
                                listener.onAdsLoaded(clickEvents);
                            } else {
                                listener.onError(error);
                            }
                        }
                    });
                    // Keyed by vendor name, so two entries with the same vendor name leave only
                    // the later adapter in the map.
                    vendorAdapterMap.put(realConfig.getVendorName(), realAdapter);
                } else {
                    // A vendor whose adapter cannot be created is logged and left out; the rest of
                    // the batch still proceeds.
                    AdLog.w("FacebookAdCommon", realConfig.getVendorName() + " create failed!");
                }
            }
        }
        return vendorAdapterMap;
    }

    public static synchronized void initialize(final Application application, final Runnable callback, final Handler handler) {
        if (initialized) {
            if (null != callback) {
                callback.run();
            }
            return;
        }
        // Created on the calling thread, so that thread needs a Looper; the callback is delivered
        // back on it.
        final Handler postHandler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // When a request is already in flight this block is skipped, but the finally
                    // below still posts the callback.
                    if (!initialized && !initializing) {
                        AdLog.d("FacebookAdCommon", "initialize");
                        String cookie = AdTraceSession.start("adapter_init", "vendor", "FACEBOOK");
                        try {
                            BiddingKit.init(AppContext.getContext());
                            AudienceNetworkAds.buildInitSettings(application).withInitListener(new AudienceNetworkAds.InitListener() {
                                @Override
                                public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                                    initialized = true;
                                    initializing = false;
                                }
                            }).initialize();
                            initializing = true;
                        } finally {
                            AdTraceSession.end(cookie);
                        }
                    }
                } catch (Throwable throwable) {
                    // A failure before the request is issued is only logged and leaves both flags
                    // false, so a later call tries again.
                    AdLog.i("FacebookAdCommon", "init exception:  " + Log.getStackTraceString(throwable));
                } finally {
                    // Posted whether the request succeeded, failed or was skipped, and possibly
                    // before the SDK's init listener fires, so running it does not by itself mean
                    // isInitialized() is true.
                    if (null != callback && null != postHandler) {
                        postHandler.post(callback);
                    }
                }
            }
        });
    }

    public synchronized static boolean isInitialized() {
        return initialized;
    }
}
