/*
 * Adapts Facebook Audience Network interstitials to the ad framework, loading either directly by
 * placement or through a client-side bidding auction. When bidding is enabled, startBidding has to
 * produce a winner before loadAd. It builds an auction from a Facebook bidder plus AppLovin and
 * Tapjoy bidders when those are set up, keeps the top waterfall entry and its price, and reports
 * the bid through loadNotifier. loadAd then loads that winner and consumes the entry: Facebook by
 * bid payload, the others through their adapters in bidderMap. Load outcomes from the Facebook
 * listener and from the partner adapters all end in deliverResults or deliverError.
 */
package net.vallara.ads.adadapter.FacebookInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.gen.AppLovinAdFormat;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.gen.TapjoyAdFormat;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.selrotor.booster.AppLovinHelper;
import com.selrotor.booster.FacebookAdCommon;
import com.selrotor.booster.FacebookInterstitialAd;
import com.selrotor.booster.TapjoyInitializer;
import com.selrotor.booster.AdLoadListener;
import com.selrotor.booster.BidWaterfallEntry;
import com.selrotor.booster.BidWaterfall;
import com.selrotor.booster.AdClickEvent;
import com.selrotor.booster.AdAdapter;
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
import java.util.Map;

import net.vallara.ads.base.AcbInterstitialAdapter;

public class FacebookInterstitialAdapter extends AcbInterstitialAdapter implements AdLoadListener, BidPriceProvider {
    /**
     * Ad being loaded, created fresh by each loadAd; onAdLoaded clears it after wrapping, so
     * destroy only reaches an ad that was never handed off.
     */
    private InterstitialAd interstitialAd;
    /**
     * Read from config on every loadAd; chooses the load path and whether the loaded ad receives
     * bidPrice as eCPM.
     */
    private boolean useBidding;
    private Auction auction;
    /**
     * Top waterfall entry from the last auction, read by loadAd and getBidPrice; loadAd sets it
     * back to null, so each auction result serves at most one load.
     */
    private WaterfallEntry winningEntry;
    /**
     * Partner adapters keyed as APPLOVININTERSTITIAL or TAPJOYINTERSTITIAL, rebuilt on every
     * bidding round; loadAd calls load on the entry of a partner winner.
     */
    private Map<String, AdAdapter> bidderMap;
    private double bidPrice;
    /**
     * Trace event id opened by startRequestTracking and ended by whichever listener callback
     * fires.
     */
    private String requestId;

    public FacebookInterstitialAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    /**
     * Returns false only below Android API level 15, with a debug log; no SDK setup happens here.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < 15) {
            ModuleLog.debug("FacebookInterstitialAdapter", "create Ad, FACEBOOK, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return true;
    }

    /**
     * Hands the shared Facebook initializer the callback together with the ThreadManager handler.
     */
    public static void initializeSDK(Application application, final Runnable runnable) {
        FacebookAdCommon.initialize(application, runnable, ThreadManager.getInstance().getHandler());
    }

    /**
     * Called in loadAd after the ad is created and before any load call, so both listener
     * callbacks have an open event to end.
     */
    private void startRequestTracking() {
        super.reportStart();
        this.requestId = AdTraceSession.beginEvent("adapter_request_async", "vendor", "FACEBOOKINTERSTITIAL");
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
    }

    @Override
    public void configureCache() {
        this.config.setCacheLimits(3600, 100, 5);
    }

    @Override
    public void addListener(AdLoadListener2 listener) {
        // Listeners added here hear the bidding-stage outcomes that startBidding sends through
        // loadNotifier: bids, failures and timeouts.
        this.loadNotifier.addListener(listener);
    }

    /**
     * Partner adapters built with this object as their listener report through here, so a won
     * AppLovin or Tapjoy load reaches the same error path as a Facebook one.
     */
    @Override
    public void onError(AdError2 error) {
        this.deliverError(error);
    }

    @Override
    public void onAdsLoaded(List<AdClickEvent> events) {
        this.deliverResults(events);
    }

    @Override
    public boolean isSdkReady() {
        return FacebookAdCommon.isInitialized();
    }

    @Override
    public void startBidding() {
        // Without a ready SDK this starts initialization and returns at once; the callback retries
        // startBidding once ready, or reports failure code 22. The bid can therefore arrive
        // asynchronously.
        if (!isSdkReady()) {
            initializeSDK(AppContext.getApplication(), new Runnable() {
                @Override
                public void run() {
                    if (FacebookInterstitialAdapter.this.isSdkReady()) {
                        FacebookInterstitialAdapter.this.startBidding();
                    } else {
                        FacebookInterstitialAdapter.this.loadNotifier.notifyFailure(FacebookInterstitialAdapter.this, AdErrorFactory.fromCode(22));
                    }
                }
            });
            return;
        }
        reportBid();
        // App id is read from adAdapter.facebookinterstitial.appid with an empty default; an empty
        // id or zero placements fails with code 15 before any timer starts.
        String facebookAppId = ConfigReader.getString("", new String[]{"adAdapter", "facebookinterstitial", "appid"});
        if (TextUtils.isEmpty(facebookAppId) || this.config.getPlacementIds().length <= 0) {
            this.loadNotifier.notifyFailure(this, AdErrorFactory.fromCode(15));
            return;
        }
        // An earlier timer is cancelled so a repeated call leaves one timeout pending; if the
        // auction outlasts getLoadTimeout, listeners get code 19.
        if (this.loadTimeoutTimer != null) {
            this.loadTimeoutTimer.cancel();
        }
        this.loadTimeoutTimer = new CountdownTimer();
        this.loadTimeoutTimer.start(new Runnable() {
            public void run() {
                FacebookInterstitialAdapter.this.loadNotifier.notifyFailure(FacebookInterstitialAdapter.this, AdErrorFactory.fromCode(19));
            }
        }, getLoadTimeout());
        FacebookAdBidFormat bidFormat = FacebookAdBidFormat.INTERSTITIAL;
        // This adapter is handed to createBiddingAdapters; onAdsLoaded and onError forward
        // whatever arrives there to deliverResults and deliverError.
        this.bidderMap = FacebookAdCommon.createBiddingAdapters(this.context, this.config, this);
        Auction.Builder auctionBuilder = new Auction.Builder();
        // The Facebook bidder always joins, using the first placement id and a freshly fetched
        // bidder token.
        auctionBuilder.addBidder(FacebookAdCommon.createFacebookBidder(facebookAppId, this.config.getPlacementIds()[0], bidFormat, BidderTokenProvider.getBidderToken(this.context)));
        // A partner bidder joins only when its adapter is in bidderMap, its SDK is initialized and
        // it has at least one placement; AppLovin with zero placements, for example, is left out.
        if (this.bidderMap.containsKey("APPLOVININTERSTITIAL") && AppLovinHelper.isInitialized() && ((AdAdapter) this.bidderMap.get("APPLOVININTERSTITIAL")).getVendorConfig().getPlacementIds().length > 0) {
            auctionBuilder.addBidder(FacebookAdCommon.createAppLovinBidder(AppLovinAdFormat.INTERSTITIAL));
        }
        if (this.bidderMap.containsKey("TAPJOYINTERSTITIAL") && TapjoyInitializer.isInitialized() && ((AdAdapter) this.bidderMap.get("TAPJOYINTERSTITIAL")).getVendorConfig().getPlacementIds().length > 0) {
            // The Tapjoy bidder takes its app key from adAdapter.tapjoyinterstitial.appkey and the
            // first Tapjoy placement id.
            auctionBuilder.addBidder(FacebookAdCommon.createTapjoyBidder(ConfigReader.getString("", new String[]{"adAdapter", "tapjoyinterstitial", "appkey"}), ((AdAdapter) this.bidderMap.get("TAPJOYINTERSTITIAL")).getVendorConfig().getPlacementIds()[0], TapjoyAdFormat.INTERSTITIAL));
        }
        this.auction = auctionBuilder.build();
        // Placeholder entry the bids are compared against
        Waterfall fakeWaterfall = new BidWaterfall();
        fakeWaterfall.insert(new BidWaterfallEntry(null, 0.0d, "inhouse"));
        this.auction.startAuction(fakeWaterfall, new AuctionListener() {
            public void onAuctionCompleted(Waterfall waterfall) {
                // The timer is cancelled before anything is read, so the timeout cannot also fire
                // after a result.
                if (FacebookInterstitialAdapter.this.loadTimeoutTimer != null) {
                    FacebookInterstitialAdapter.this.loadTimeoutTimer.cancel();
                    FacebookInterstitialAdapter.this.loadTimeoutTimer = null;
                }
                // Only the first entry counts. One of the three bidders with a bid gives a bid.
                // The same bidder without a bid fails with "no bid". Any other name, such as the
                // inhouse placeholder, fails as "fake waterfall <name>". No entries at all fails
                // as "empty waterfall".
                Iterator it = waterfall.entries().iterator();
                if (it.hasNext()) {
                    FacebookInterstitialAdapter.this.winningEntry = (WaterfallEntry) it.next();
                    if ("FACEBOOK_BIDDER".equals(FacebookInterstitialAdapter.this.winningEntry.getEntryName())
                            || "APPLOVIN_BIDDER".equals(FacebookInterstitialAdapter.this.winningEntry.getEntryName())
                            || "TAPJOY_BIDDER".equals(FacebookInterstitialAdapter.this.winningEntry.getEntryName())) {
                        if (FacebookInterstitialAdapter.this.winningEntry.getBid() != null) {
                            // A partner winner's payload is put into that adapter's config extras
                            // under fbpayload before loadAd calls its load.
                            if ("APPLOVIN_BIDDER".equals(FacebookInterstitialAdapter.this.winningEntry.getEntryName())) {
                                ((AdAdapter) FacebookInterstitialAdapter.this.bidderMap.get("APPLOVININTERSTITIAL")).getVendorConfig().getExtras().put("fbpayload", FacebookInterstitialAdapter.this.winningEntry.getBid().getPayload());
                            } else if ("TAPJOY_BIDDER".equals(FacebookInterstitialAdapter.this.winningEntry.getEntryName())) {
                                ((AdAdapter) FacebookInterstitialAdapter.this.bidderMap.get("TAPJOYINTERSTITIAL")).getVendorConfig().getExtras().put("fbpayload", FacebookInterstitialAdapter.this.winningEntry.getBid().getPayload());
                            }
                            // Kept for getBidPrice and for the eCPM set on the loaded ad.
                            FacebookInterstitialAdapter.this.bidPrice = FacebookInterstitialAdapter.this.winningEntry.getBid().getPrice();
                            FacebookInterstitialAdapter.this.loadNotifier.notifyBid(FacebookInterstitialAdapter.this, FacebookInterstitialAdapter.this.bidPrice);
                            return;
                        }
                        FacebookInterstitialAdapter.this.loadNotifier.notifyFailure(FacebookInterstitialAdapter.this, AdErrorFactory.fromVendor("FacebookInterstitial", "no bid"));
                        return;
                    }
                    FacebookInterstitialAdapter.this.loadNotifier.notifyFailure(FacebookInterstitialAdapter.this, AdErrorFactory.fromVendor("FacebookInterstitial", "fake waterfall " + FacebookInterstitialAdapter.this.winningEntry.getEntryName()));
                    return;
                }
                FacebookInterstitialAdapter.this.loadNotifier.notifyFailure(FacebookInterstitialAdapter.this, AdErrorFactory.fromVendor("FacebookInterstitial", "empty waterfall"));
            }
        });
    }

    @Override
    public void loadAd() {
        // Placements are checked first and network second: no placements gives code 15, no network
        // gives code 14; nothing is created in either case.
        if (this.config.getPlacementIds().length <= 0) {
            ModuleLog.error("Facebook Interstitial Adapter onLoad() must have plamentId");
            this.deliverError(AdErrorFactory.fromCode(15));
        } else if (!NetworkChecker.isNetworkAvailable(this.context, this.config.getNetworkType())) {
            this.deliverError(AdErrorFactory.fromCode(14));
        } else {
            try {
                this.useBidding = this.config.isBiddingEnabled();
                // The Facebook ad is created before the path is chosen; when a partner wins, it is
                // never loaded here.
                this.interstitialAd = new InterstitialAd(this.context, this.config.getPlacementIds()[0]);
                this.interstitialAd.setAdListener(this.adListener);
                startRequestTracking();
                if (!this.useBidding) {
                    this.interstitialAd.loadAd(CacheFlag.ALL);
                } else if (this.winningEntry == null) {
                    this.deliverError(AdErrorFactory.fromVendor("FacebookBidInterstitial", "facebook bid response is null"));
                } else {
                    if ("FACEBOOK_BIDDER".equals(this.winningEntry.getEntryName())) {
                        this.interstitialAd.loadAdFromBid(this.winningEntry.getBid().getPayload());
                    } else if ("APPLOVIN_BIDDER".equals(this.winningEntry.getEntryName())) {
                        ((AdAdapter) this.bidderMap.get("APPLOVININTERSTITIAL")).load();
                    } else if ("TAPJOY_BIDDER".equals(this.winningEntry.getEntryName())) {
                        ((AdAdapter) this.bidderMap.get("TAPJOYINTERSTITIAL")).load();
                    }
                    // The winner is reported to the auction after its load call has been issued.
                    if (this.auction != null) {
                        this.auction.notifyDisplayWinner(this.winningEntry);
                    }
                    // Clearing the entry means the next bidding load needs a new auction, and it
                    // makes getBidPrice return -1.0 from here on.
                    this.winningEntry = null;
                }
            } catch (Throwable throwable) {
                // Any throwable, including one from a partner load, becomes code 9 carrying the
                // stack trace.
                this.deliverError(AdErrorFactory.fromCodeAndMessage(9, "Unexpected exception " + (throwable == null ? "exception=null" : Log.getStackTraceString(throwable))));
            }
        }
    }

    @Override
    public double getBidPrice() {
        // -1.0 means no usable bid. For example, after loadAd consumes a 2.5 win this returns
        // -1.0, although bidPrice still holds 2.5.
        if (this.winningEntry == null || this.winningEntry.getBid() == null) {
            return -1.0d;
        }
        return this.bidPrice;
    }

    private InterstitialAdListener adListener = new InterstitialAdListener() {
        public void onError(Ad ad, AdError adError) {
            // The trace event is ended whether loading fails or succeeds.
            AdTraceSession.endEvent(FacebookInterstitialAdapter.this.requestId);
            FacebookInterstitialAdapter.this.deliverError(AdErrorFactory.fromVendor("Facebook Interstitial", adError.getErrorMessage()));
        }

        public void onAdLoaded(Ad ad) {
            AdTraceSession.endEvent(FacebookInterstitialAdapter.this.requestId);
            if (ModuleLog.isDebugEnabled()) {
                ModuleLog.debug("FacebookInterstitialAdapter", "onAdLoaded(), ad = " + ad);
            }
            // A null ad, or interstitialAd already cleared by an earlier success, is reported as
            // code 20 rather than wrapped.
            if (ad == null || FacebookInterstitialAdapter.this.interstitialAd == null) {
                ModuleLog.debug("FacebookInterstitialAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                FacebookInterstitialAdapter.this.deliverError(AdErrorFactory.fromCode(20));
                return;
            }
            ModuleLog.debug("FacebookInterstitialAdapter", "onAdLoaded(), Load Success, Facebook!");
            FacebookInterstitialAd interstitialAd = new FacebookInterstitialAd(FacebookInterstitialAdapter.this.config, FacebookInterstitialAdapter.this.interstitialAd);
            if (FacebookInterstitialAdapter.this.useBidding) {
                // Only bidding loads carry a price; the double is narrowed to float for setEcpm.
                interstitialAd.setEcpm((float) FacebookInterstitialAdapter.this.bidPrice);
            }
            List<AdClickEvent> localList = new ArrayList<>();
            localList.add(interstitialAd);
            // Cleared before delivery, so destroy will not destroy the ad now held by the wrapper.
            FacebookInterstitialAdapter.this.interstitialAd = null;
            FacebookInterstitialAdapter.this.deliverResults(localList);
        }

        // Click, impression, display and dismiss events trigger nothing in this adapter.
        public void onAdClicked(Ad ad) {
        }

        public void onLoggingImpression(Ad ad) {
        }

        public void onInterstitialDisplayed(Ad ad) {
        }

        public void onInterstitialDismissed(Ad ad) {
        }
    };
    /**
     * Kept apart from deliverResults and deliverError; it carries only startBidding outcomes to
     * listeners added through addListener.
     */
    private AdLoadNotifier loadNotifier = new AdLoadNotifier();
}
