/*
 * Adapts the Facebook rewarded video SDK to the AcbRewardAdapter load contract, and can first run
 * a Bidding Kit auction among Facebook, AppLovin and Tapjoy bidders. startBidding initializes the
 * SDK if needed, builds the auction, arms a timeout and reports the winning price or a failure
 * through adNotifier. onLoad then uses winningEntry: it either loads the Facebook ad from the bid
 * payload or hands the load to the winning adapter in bidAdapters. Results from rewardListener,
 * and from delegated adapters via onAdsLoaded and onError, end in notifyAdsLoaded or
 * notifyAdLoadFailed. With bidding enabled, startBidding must complete before onLoad, because
 * winningEntry, bidPrice and bidAdapters carry the auction result into the load.
 */
package net.vallara.ads.adadapter.FacebookRewardedVideoAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.gen.AppLovinAdFormat;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.gen.TapjoyAdFormat;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.selrotor.booster.CrashReporter;
import com.selrotor.booster.AppLovinHelper;
import com.selrotor.booster.FacebookAdCommon;
import com.selrotor.booster.FacebookRewardAd;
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
import com.selrotor.booster.AdLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.ads.base.AcbRewardAdapter;

public class FacebookRewardedVideoAdapter extends AcbRewardAdapter implements AdLoadListener, BidPriceProvider {
    /**
     * Holds the SDK ad object from onLoad until onAdLoaded; it is cleared once the ad is wrapped,
     * so release only destroys an ad that was never handed out.
     */
    private RewardedVideoAd rewardedVideo;
    /**
     * Top waterfall entry from the last auction. It is set in onAuctionCompleted, read by
     * getBidPrice and onLoad, and reset to null once onLoad has used it, so each auction result
     * drives at most one load.
     */
    private WaterfallEntry winningEntry;
    /**
     * Price of winningEntry's bid; getBidPrice returns it only while winningEntry still has a bid.
     */
    private double bidPrice;

    private AdLoadNotifier adNotifier = new AdLoadNotifier();
    /**
     * Copied from the config on each onLoad; decides whether the loaded ad gets bidPrice as its
     * eCPM.
     */
    private boolean isBidding = false;
    private Auction auction;
    /**
     * Adapters for the other bidding networks, keyed by names such as "APPLOVINREWARDEDVIDEO".
     * They are built in startBidding, so a delegated load in onLoad needs a prior startBidding
     * call.
     */
    private Map<String, AdAdapter> bidAdapters;
    /**
     * Trace id opened by initPlacement and ended by both load callbacks, so each trace covers one
     * SDK request.
     */
    private String placementId;

    private RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            AdTraceSession.end(placementId);
            AdLog.info("FacebookRewardAdapter", adError.getErrorMessage());
            notifyAdLoadFailed(AdErrorFactory.createVendorError("Facebook Rewarded Video", adError.getErrorMessage()));
        }

        @Override
        public void onAdLoaded(Ad displayedAd) {
            AdTraceSession.end(placementId);
            if (AdLog.isDebugEnabled()) {
                AdLog.debug("FacebookRewardAdapter", "onAdLoaded(), ad = " + displayedAd);
            }
            // Fails the load when the SDK reports success without an ad, or when rewardedVideo was
            // cleared in the meantime.
            if (displayedAd != null && FacebookRewardedVideoAdapter.this.rewardedVideo != null) {
                AdLog.debug("FacebookRewardAdapter", "onAdLoaded(), Load Success, Facebook!");

                FacebookRewardAd ad = new FacebookRewardAd(vendorConfig, FacebookRewardedVideoAdapter.this.rewardedVideo);
                // Only bid-driven loads carry a price. For example, a bid of 2.5 becomes eCPM 2.5f
                // through the float cast.
                if (isBidding) {
                    ad.setEcpm((float) bidPrice);
                }
                List<AdClickEvent> rewardAdList = new ArrayList<AdClickEvent>();
                rewardAdList.add(ad);
                // Clearing the field hands the SDK object to the FacebookRewardAd wrapper, so a
                // later release does not destroy an ad that is in use.
                FacebookRewardedVideoAdapter.this.rewardedVideo = null;
                notifyAdsLoaded(rewardAdList);
            } else {

                AdLog.debug("FacebookRewardAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");

                notifyAdLoadFailed(AdErrorFactory.create(20));
            }
        }

        @Override
        public void onAdClicked(Ad displayedAd) {

        }

        @Override
        public void onLoggingImpression(Ad displayedAd) {
            // Rewarded Video view tracked
        }

        @Override
        public void onRewardedVideoCompleted() {

        }

        @Override
        public void onRewardedVideoClosed() {

        }
    };

    public FacebookRewardedVideoAdapter(Context context, AdConfig3 facebookAdSource) {
        super(context, facebookAdSource);
    }

    /**
     * Touching the SDK class names forces class loading. If the library is absent, that throws an
     * Error such as NoClassDefFoundError, which is reported and turned into false instead of
     * crashing.
     */
    public static boolean initSDK(Context context) {
        boolean isLibraryLoaded = false;
        try {
            RewardedVideoAd.class.getSimpleName();
            RewardedVideoAdListener.class.getSimpleName();
            isLibraryLoaded = true;
        } catch (Error error) {
            try {
                CrashReporter.getInstance().logException(error);
            } catch (Throwable t) {
                // reporting is best effort
            }
            return false;
        }

        // Devices below API level 15 are refused even when the library is present.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.debug("FacebookRewardAdapter", "create Ad, FACEBOOK, SDK_INT < ICE_CREAM_SANDWICH_MR1, Return false!");
            return false;
        }
        return isLibraryLoaded;
    }

    public static void initializeSDK(Application application, Runnable completedCallbackRunnable) {
        // Completion is posted through the ThreadManager handler; startBidding relies on this
        // callback to retry itself.
        FacebookAdCommon.initialize(application, completedCallbackRunnable, ThreadManager.getInstance().getHandler());
    }

    /**
     * Marks the load start and opens the trace; onLoad calls it before any SDK load, so the
     * callbacks always have a session to end.
     */
    private void initPlacement() {
        markLoadStart();
        placementId = AdTraceSession.start("adapter_request_async", "vendor", "FACEBOOKREWARD");
    }

    @Override
    public void release() {

        super.release();
        // Destroys only an ad that onAdLoaded has not yet passed to a wrapper.
        if (rewardedVideo != null) {
            rewardedVideo.destroy();
        }
    }

    @Override
    public void setupAdConfig() {
        vendorConfig.setCacheConfig(3600, 2, 1);
    }

    @Override
    public void setBidListener(AdLoadListener2 listener) {
        adNotifier.setListener(listener);
    }

    /**
     * Receives failures from a delegated AppLovin or Tapjoy load and reports them as this
     * adapter's own.
     */
    @Override
    public void onError(AdError2 uploadResult) {
        notifyAdLoadFailed(uploadResult);
    }

    @Override
    public void onAdsLoaded(List<AdClickEvent> mGAdAdapters) {
        notifyAdsLoaded(mGAdAdapters);
    }

    @Override
    public boolean isSdkInitialized() {
        return FacebookAdCommon.isInitialized();
    }

    @Override
    public void startBidding() {
        // If the SDK is not ready, it is initialized and startBidding runs again from the
        // callback. If initialization still fails, the round ends in a bid failure instead of
        // retrying again.
        if (!isSdkInitialized()) {

            initializeSDK(AppContext.getApplication(), new Runnable() {
                @Override
                public void run() {
                    if (isSdkInitialized()) {
                        startBidding();
                    } else {
                        adNotifier.notifyBidFailed(FacebookRewardedVideoAdapter.this, AdErrorFactory.create(22));
                    }
                }
            });
        } else {

            markBidStart();
            // The app id comes from config path adAdapter/facebookrewardedvideo/appid and defaults
            // to empty. An empty id, or no placement id, fails the bid at the else branch below.
            final String appKey = ConfigReader.getString("", new String[]{"adAdapter", "facebookrewardedvideo", "appid"});
            if (!TextUtils.isEmpty(appKey) && vendorConfig.getPlacementIds().length > 0) {
                // Cancels the previous round's timer so a stale timeout cannot fail this round.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                timeoutTimer = new CountdownTimer();
                timeoutTimer.start(new Runnable() {
                    @Override
                    public void run() {
                        adNotifier.notifyBidFailed(FacebookRewardedVideoAdapter.this, AdErrorFactory.create(19));
                    }
                }, getBidTimeout());
                bidAdapters = FacebookAdCommon.createBiddingAdapters(context, vendorConfig, this);
                FacebookAdBidFormat bidFormat = FacebookAdBidFormat.REWARDED_VIDEO;
                Auction.Builder builder = new Auction.Builder();

                // The Facebook bidder is always added, with the first placement id and a fresh
                // bidder token.
                builder.addBidder(FacebookAdCommon.createFacebookBidder(appKey, vendorConfig.getPlacementIds()[0], bidFormat, BidderTokenProvider.getBidderToken(context)));

                // AppLovin joins only when its adapter exists, its SDK is initialized and it has a
                // placement id. Tapjoy below follows the same rule and uses its own app key and
                // first placement id.
                if (bidAdapters.containsKey("APPLOVINREWARDEDVIDEO") && AppLovinHelper.isInitialized() && bidAdapters.get("APPLOVINREWARDEDVIDEO").getConfig().getPlacementIds().length > 0) {
                    builder.addBidder(FacebookAdCommon.createAppLovinBidder(AppLovinAdFormat.REWARDED_VIDEO));
                }

                if (bidAdapters.containsKey("TAPJOYREWARDEDVIDEO") && TapjoyInitializer.isInitialized() && bidAdapters.get("TAPJOYREWARDEDVIDEO").getConfig().getPlacementIds().length > 0) {
                    String tapjoyAppKey = ConfigReader.getString("", new String[]{"adAdapter", "tapjoyrewardedvideo", "appkey"});
                    builder.addBidder(FacebookAdCommon.createTapjoyBidder(tapjoyAppKey, bidAdapters.get("TAPJOYREWARDEDVIDEO").getConfig().getPlacementIds()[0], TapjoyAdFormat.REWARDED_VIDEO));
                }


                auction = builder.build();

                Waterfall waterfall = new BidWaterfall();
                // Seeds the waterfall with an "inhouse" entry priced 0.0 before the auction adds
                // its bids.
                waterfall.insert(new BidWaterfallEntry(null, 0.0, "inhouse"));
                auction.startAuction(waterfall, new AuctionListener() {
                    @Override
                    public void onAuctionCompleted(Waterfall waterfall) {
                        // Stops the timer on completion so the timeout cannot report a failure
                        // after a price has been sent.
                        if (FacebookRewardedVideoAdapter.this.timeoutTimer != null) {
                            FacebookRewardedVideoAdapter.this.timeoutTimer.cancel();
                            FacebookRewardedVideoAdapter.this.timeoutTimer = null;
                        }
                        if (waterfall.entries().iterator().hasNext()) {
                            winningEntry = waterfall.entries().iterator().next();
                            // Only the first entry is examined. If its name is not one of the
                            // three bidders, for example the seeded inhouse entry, the round
                            // fails.
                            if (!"FACEBOOK_BIDDER".equals(winningEntry.getEntryName()) && !"APPLOVIN_BIDDER".equals(winningEntry.getEntryName()) && !"TAPJOY_BIDDER".equals(winningEntry.getEntryName())) {
                                adNotifier.notifyBidFailed(FacebookRewardedVideoAdapter.this, AdErrorFactory.createVendorError("FacebookRewardedVideo", "fake waterfall " + winningEntry.getEntryName()));
                            } else if (winningEntry.getBid() != null) {
                                if ("APPLOVIN_BIDDER".equals(winningEntry.getEntryName())) {
                                    // The winning bid's payload is stored under "fbpayload" in
                                    // that network's config extras, where its adapter can use it
                                    // when onLoad delegates the load.
                                    bidAdapters.get("APPLOVINREWARDEDVIDEO").getConfig().getExtras().put("fbpayload", winningEntry.getBid().getPayload());
                                } else if ("TAPJOY_BIDDER".equals(winningEntry.getEntryName())) {
                                    bidAdapters.get("TAPJOYREWARDEDVIDEO").getConfig().getExtras().put("fbpayload", winningEntry.getBid().getPayload());
                                }
                                // The stored price is what getBidPrice returns and what the loaded
                                // Facebook ad later carries as its eCPM.
                                bidPrice = winningEntry.getBid().getPrice();
                                adNotifier.notifyBidPrice(FacebookRewardedVideoAdapter.this, bidPrice);
                            } else {
                                adNotifier.notifyBidFailed(FacebookRewardedVideoAdapter.this, AdErrorFactory.createVendorError("FacebookRewardedVideo", "no bid"));
                            }
                        } else {
                            adNotifier.notifyBidFailed(FacebookRewardedVideoAdapter.this, AdErrorFactory.createVendorError("FacebookRewardedVideo", "empty waterfall"));
                        }
                    }
                });
            } else {
                adNotifier.notifyBidFailed(this, AdErrorFactory.create(15));
            }
        }
    }

    @Override
    public void onLoad() {

        // Placement id 0 is the ad unit that gets loaded, so a config without one fails before any
        // network check.
        if (vendorConfig.getPlacementIds().length <= 0) {

            AdLog.error("FacebookRewardAdapter", "Facebook reward Adapter onLoad() must have plamentId");
            notifyAdLoadFailed(AdErrorFactory.create(15));
            return;
        }
        if (!NetworkChecker.isConnected(context, vendorConfig.getNetworkMode())) {
            notifyAdLoadFailed(AdErrorFactory.create(14));
            return;
        }
        AdLog.info("FacebookRewardAdapter", "facebook reward adapter on loading");
        // In debug mode, a second placement id is registered as a test device id, not as an ad
        // unit.
        if (AdLog.isDebugEnabled() && vendorConfig.getPlacementIds().length > 1) {
            AdSettings.addTestDevice(vendorConfig.getPlacementIds()[1]);
        }
        try {
            // The ad object is created and the listener attached before the branch, even when
            // another network won the bid.
            isBidding = vendorConfig.isBiddingEnabled();
            rewardedVideo = new RewardedVideoAd(context, vendorConfig.getPlacementIds()[0]);
            rewardedVideo.setAdListener(rewardListener);
            initPlacement();
            if (isBidding) {
                // A null winningEntry means no completed auction, or one that an earlier onLoad
                // already used.
                if (winningEntry == null) {
                    notifyAdLoadFailed(AdErrorFactory.createVendorError("FacebookBidReward", "facebook bid response is null"));
                    return;
                }
                if ("FACEBOOK_BIDDER".equals(winningEntry.getEntryName())) {
                    rewardedVideo.loadAdFromBid(winningEntry.getBid().getPayload());
                } else if ("APPLOVIN_BIDDER".equals(winningEntry.getEntryName())) {
                    // For AppLovin or Tapjoy wins the other adapter loads, and the rewardedVideo
                    // made above is never loaded. Their results come back through onAdsLoaded and
                    // onError.
                    bidAdapters.get("APPLOVINREWARDEDVIDEO").load();
                } else if ("TAPJOY_BIDDER".equals(winningEntry.getEntryName())) {
                    bidAdapters.get("TAPJOYREWARDEDVIDEO").load();
                }
                if (auction != null) {
                    // Reports the chosen entry back to the auction for every winner, including
                    // delegated ones.
                    auction.notifyDisplayWinner(winningEntry);
                }
                // Consumes the result, so getBidPrice returns -1 until the next auction completes.
                winningEntry = null;
            } else {
                rewardedVideo.loadAd();
            }
        } catch (Exception | Error e) {
            notifyAdLoadFailed(AdErrorFactory.createWithMessage(9, "Unexpected exception " + (e == null ? "exception=null" : Log.getStackTraceString(e))));
        }
    }

    @Override
    public double getBidPrice() {
        // Returns -1 when no auction has produced a winner with a bid, or after onLoad has used
        // that winner.
        if (winningEntry != null && winningEntry.getBid() != null) {
            return bidPrice;
        }
        return -1;
    }
}
