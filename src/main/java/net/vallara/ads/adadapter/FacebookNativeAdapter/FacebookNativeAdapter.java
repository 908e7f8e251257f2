/*
 * Adapts Facebook native ads to the ad framework, loading either directly by placement or from a
 * bidding auction with Facebook as the only bidder. startBidding runs that auction against an
 * inhouse placeholder entry, keeps the top entry and its price, and reports a bid or a failure
 * through loadNotifier. loadAd then either requests an ad plainly or loads the winning payload,
 * with media caching taken from config, and consumes the entry. The NativeAdListener turns the
 * outcome into deliverResults with a FacebookNativeAd wrapper, or into deliverError.
 */
package net.vallara.ads.adadapter.FacebookNativeAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.selrotor.booster.FacebookAdCommon;
import com.selrotor.booster.FacebookNativeAd;
import com.selrotor.booster.AdLoadListener;
import com.selrotor.booster.BidWaterfallEntry;
import com.selrotor.booster.BidWaterfall;
import com.selrotor.booster.AdClickEvent;
import com.selrotor.booster.AdAdapter;
import com.selrotor.booster.BaseAdAdapter;
import com.selrotor.booster.BidPriceProvider;
import com.selrotor.booster.AdLoadListener2;
import com.selrotor.booster.AdLoadNotifier;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.NetworkChecker;
import com.selrotor.booster.AdTraceSession;
import com.selrotor.booster.ConfigReader;
import com.selrotor.booster.CountdownTimer;
import com.selrotor.booster.AppContext;
import com.selrotor.booster.AdError2;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.ModuleLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FacebookNativeAdapter extends BaseAdAdapter implements AdLoadListener, BidPriceProvider {
    private String logTag = "AcbLog.FacebookAdapter";
    /**
     * Refreshed from config at each loadAd; decides the load path and whether bidPrice becomes the
     * wrapper's eCPM.
     */
    private boolean useBidding = false;
    /**
     * Native ad created by each loadAd; cleared once wrapped, so destroy only reaches an ad that
     * was not handed off.
     */
    private NativeAd nativeAd;
    private Auction auction;
    /**
     * Top entry from the last auction; set in onAuctionCompleted, consumed by loadAd, and read by
     * getBidPrice.
     */
    private WaterfallEntry winningEntry;
    private double bidPrice;
    private String requestId;

    public FacebookNativeAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        // Below API level 15 this logs an error naming that level and returns false.
        if (Build.VERSION.SDK_INT < 15) {
            ModuleLog.error("Failed to Create Ad, The Android version wasn't supported! Facebook support version is " + Integer.toString(15));
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application application, final Runnable runnable) {
        FacebookAdCommon.initialize(application, runnable, ThreadManager.getInstance().getHandler());
    }

    /**
     * Runs before any load call in loadAd, so the listener can end the event it opens.
     */
    private void startRequestTracking() {
        super.reportStart();
        this.requestId = AdTraceSession.beginEvent("adapter_request_async", "vendor", "FACEBOOKNATIVE");
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
    }

    @Override
    public void configureCache() {
        this.config.setNativeCacheLimits(3600, 100, 5, 30);
    }

    @Override
    public void addListener(AdLoadListener2 listener) {
        // These listeners receive bid, failure and timeout notices from startBidding, not the
        // loaded ads.
        this.loadNotifier.addListener(listener);
    }

    @Override
    public void onError(AdError2 error) {
        this.deliverError(error);
    }

    /**
     * Forwards to deliverResults so results reported through the AdLoadListener interface take the
     * same path as ads loaded here.
     */
    @Override
    public void onAdsLoaded(List<AdClickEvent> nativeAdList) {
        this.deliverResults(nativeAdList);
    }

    @Override
    public boolean isSdkReady() {
        return FacebookAdCommon.isInitialized();
    }

    @Override
    public void startBidding() {
        // If the SDK is not ready, initialization starts and this returns; the callback retries
        // once the SDK is ready or reports failure code 22.
        if (!isSdkReady()) {
            initializeSDK(AppContext.getApplication(), new Runnable() {
                public void run() {
                    if (FacebookNativeAdapter.this.isSdkReady()) {
                        FacebookNativeAdapter.this.startBidding();
                    } else {
                        FacebookNativeAdapter.this.loadNotifier.notifyFailure(FacebookNativeAdapter.this, AdErrorFactory.fromCode(22));
                    }
                }
            });
            return;
        }
        reportBid();
        // App id comes from adAdapter.facebooknative.appid with an empty default; an empty id or
        // zero placements fails with code 15.
        String facebookAppId = ConfigReader.getString("", new String[]{"adAdapter", "facebooknative", "appid"});
        if (TextUtils.isEmpty(facebookAppId) || this.config.getPlacementIds().length <= 0) {
            this.loadNotifier.notifyFailure(this, AdErrorFactory.fromCode(15));
            return;
        }
        // The timeout reports code 19 to listeners if no auction result arrives within
        // getLoadTimeout.
        if (this.loadTimeoutTimer != null) {
            this.loadTimeoutTimer.cancel();
        }
        this.loadTimeoutTimer = new CountdownTimer();
        this.loadTimeoutTimer.start(new Runnable() {
            public void run() {
                FacebookNativeAdapter.this.loadNotifier.notifyFailure(FacebookNativeAdapter.this, AdErrorFactory.fromCode(19));
            }
        }, getLoadTimeout());
        FacebookAdBidFormat formatType = FacebookAdBidFormat.NATIVE;
        if (this.loadTimeoutTimer != null) {
            this.loadTimeoutTimer.cancel();
        }
        this.loadTimeoutTimer = new CountdownTimer();
        this.loadTimeoutTimer.start(new Runnable() {
            public void run() {
                FacebookNativeAdapter.this.loadNotifier.notifyFailure(FacebookNativeAdapter.this, AdErrorFactory.fromCode(19));
            }
        }, getLoadTimeout());
        // The sole bidder uses the first placement id and a freshly fetched bidder token; native
        // creates no partner adapters.
        Bidder facebookBidder = FacebookAdCommon.createFacebookBidder(facebookAppId, this.config.getPlacementIds()[0], formatType, BidderTokenProvider.getBidderToken(this.context));
        this.auction = new Auction.Builder().addBidder(facebookBidder).build();
        // Placeholder entry the bid is compared against
        Waterfall fakeWaterfall = new BidWaterfall();
        fakeWaterfall.insert(new BidWaterfallEntry(null, 0.0d, "inhouse"));
        this.auction.startAuction(fakeWaterfall, new AuctionListener() {
            public void onAuctionCompleted(Waterfall waterfall) {
                // Cancelling the pending timer here stops a timeout from following a completed
                // auction.
                if (FacebookNativeAdapter.this.loadTimeoutTimer != null) {
                    FacebookNativeAdapter.this.loadTimeoutTimer.cancel();
                    FacebookNativeAdapter.this.loadTimeoutTimer = null;
                }
                // Only the first entry is examined: a bid from FACEBOOK_BIDDER is stored and
                // reported; FACEBOOK_BIDDER without a bid fails as "no bid"; another name, such as
                // the inhouse placeholder, fails as "fake waterfall <name>".
                Iterator it = waterfall.entries().iterator();
                if (it.hasNext()) {
                    FacebookNativeAdapter.this.winningEntry = (WaterfallEntry) it.next();
                    if (FacebookNativeAdapter.this.winningEntry.getEntryName().equals("FACEBOOK_BIDDER")) {
                        if (FacebookNativeAdapter.this.winningEntry.getBid() != null) {
                            FacebookNativeAdapter.this.bidPrice = FacebookNativeAdapter.this.winningEntry.getBid().getPrice();
                            FacebookNativeAdapter.this.loadNotifier.notifyBid(FacebookNativeAdapter.this, FacebookNativeAdapter.this.bidPrice);
                            return;
                        }
                        FacebookNativeAdapter.this.loadNotifier.notifyFailure(FacebookNativeAdapter.this, AdErrorFactory.fromVendor("FacebookNative", "no bid"));
                        return;
                    }
                    FacebookNativeAdapter.this.loadNotifier.notifyFailure(FacebookNativeAdapter.this, AdErrorFactory.fromVendor("FacebookNative", "fake waterfall " + FacebookNativeAdapter.this.winningEntry.getEntryName()));
                    return;
                }
                // An auction that returns no entries at all lands here.
                FacebookNativeAdapter.this.loadNotifier.notifyFailure(FacebookNativeAdapter.this, AdErrorFactory.fromVendor("FacebookNative", "empty waterfall"));
            }
        });
    }

    @Override
    public void loadAd() {
        // No placements gives code 15 and no network gives code 14, both before any ad is created.
        if (this.config.getPlacementIds().length <= 0) {
            ModuleLog.error("Facebook Adapter onLoad() must have plamentId");
            this.deliverError(AdErrorFactory.fromCode(15));
        } else if (!NetworkChecker.isNetworkAvailable(this.context, this.config.getNetworkType())) {
            this.deliverError(AdErrorFactory.fromCode(14));
        } else {
            try {
                this.useBidding = this.config.isBiddingEnabled();
                // The native ad is built on a KeyguardContextWrapper around the adapter context
                // rather than on the context itself.
                AdAdapter.KeyguardContextWrapper contextWrapper = new AdAdapter.KeyguardContextWrapper(this.context);
                this.nativeAd = new NativeAd(contextWrapper, this.config.getPlacementIds()[0]);
                this.nativeAd.setAdListener(this.adListener);
                // Either flag turns on caching of all media; for example, images on and video off
                // still loads with ALL, and only both off gives NONE.
                boolean cacheImages = this.config.isCacheImagesEnabled();
                boolean cacheVideo = this.config.isCacheVideoEnabled();
                startRequestTracking();
                // Only with debug logging on, a non-empty second placement id is registered as a
                // test device.
                if (ModuleLog.isDebugEnabled() && this.config.getPlacementIds().length > 1 && !TextUtils.isEmpty(this.config.getPlacementIds()[1])) {
                    AdSettings.addTestDevice(this.config.getPlacementIds()[1]);
                }
                if (!this.useBidding) {
                    if (cacheImages || cacheVideo) {
                        this.nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                    } else {
                        this.nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
                    }
                } else if (this.winningEntry == null) {
                    // Bidding with no stored winner, because no auction ran or an earlier load
                    // consumed it, fails without a load call.
                    this.deliverError(AdErrorFactory.fromVendor("FacebookBidNative", "facebook bid response is null"));
                } else {
                    // Here the winner is reported to the auction before loadAdFromBid is called.
                    if (this.auction != null) {
                        this.auction.notifyDisplayWinner(this.winningEntry);
                    }
                    if (cacheImages || cacheVideo) {
                        this.nativeAd.loadAdFromBid(this.winningEntry.getBid().getPayload(), NativeAdBase.MediaCacheFlag.ALL);
                    } else {
                        this.nativeAd.loadAdFromBid(this.winningEntry.getBid().getPayload(), NativeAdBase.MediaCacheFlag.NONE);
                    }
                    // Consuming the entry forces a new auction for the next bidding load and makes
                    // getBidPrice return -1.0.
                    this.winningEntry = null;
                }
            } catch (Throwable throwable) {
                // Any throwable in setup or loading becomes code 9 with the stack trace in its
                // message.
                this.deliverError(AdErrorFactory.fromCodeAndMessage(9, "Unexpected exception " + (throwable == null ? "exception=null" : Log.getStackTraceString(throwable))));
            }
        }
    }

    @Override
    public double getBidPrice() {
        // Returns -1.0 when no entry or no bid is held, including after loadAd has consumed the
        // entry, even though bidPrice keeps the old value.
        if (this.winningEntry == null || this.winningEntry.getBid() == null) {
            return -1.0d;
        }
        return this.bidPrice;
    }

    private NativeAdListener adListener = new NativeAdListener() {
        public void onError(Ad ad, AdError adError) {
            // The trace event closes on both failure and success.
            AdTraceSession.endEvent(FacebookNativeAdapter.this.requestId);
            FacebookNativeAdapter.this.deliverError(AdErrorFactory.fromVendor("Facebook Native", adError.getErrorMessage()));
        }

        public void onAdLoaded(Ad ad) {
            AdTraceSession.endEvent(FacebookNativeAdapter.this.requestId);
            if (ModuleLog.isDebugEnabled()) {
                ModuleLog.debug(FacebookNativeAdapter.this.logTag, "onAdLoaded(), ad = " + ad);
            }
            // Only a null ad is rejected here, with code 20; the nativeAd field is wrapped as it
            // stands.
            if (ad == null) {
                ModuleLog.debug(FacebookNativeAdapter.this.logTag, "onAdLoaded(), Load Success, But The ad is Null, Return!");
                FacebookNativeAdapter.this.deliverError(AdErrorFactory.fromCode(20));
                return;
            }
            ModuleLog.debug(FacebookNativeAdapter.this.logTag, "onAdLoaded(), Load Success, Facebook!");
            FacebookNativeAd provider = new FacebookNativeAd(FacebookNativeAdapter.this.config, FacebookNativeAdapter.this.nativeAd);
            if (FacebookNativeAdapter.this.useBidding) {
                // Bidding loads stamp the wrapper with bidPrice narrowed to float; plain loads
                // leave its eCPM untouched.
                provider.setEcpm((float) FacebookNativeAdapter.this.bidPrice);
            }
            List<AdClickEvent> localList = new ArrayList<>();
            localList.add(provider);
            // Cleared before delivery, so destroy will not destroy the ad now held by the wrapper.
            FacebookNativeAdapter.this.nativeAd = null;
            FacebookNativeAdapter.this.deliverResults(localList);
        }

        // Click, impression and media-download events trigger nothing in this adapter.
        public void onAdClicked(Ad ad) {
        }

        public void onLoggingImpression(Ad ad) {
        }

        public void onMediaDownloaded(Ad ad) {
        }
    };
    /**
     * Carries bidding-stage outcomes only, separate from the deliverResults and deliverError path
     * used for loads.
     */
    private AdLoadNotifier loadNotifier = new AdLoadNotifier();
}
