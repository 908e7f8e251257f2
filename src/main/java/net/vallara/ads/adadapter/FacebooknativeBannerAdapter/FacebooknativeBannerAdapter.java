/*
 * Loads one Facebook native banner ad, either directly or from a bid won in a Facebook bidding-kit
 * auction. For bidding, startBidding runs an auction with a single Facebook bidder against an
 * in-house entry. It keeps the top entry and its price and reports the outcome through
 * loadNotifier. requestAd then builds a NativeBannerAd and loads it from the saved bid payload, or
 * plainly when bidding is off. adListener wraps the loaded ad in a FacebookNativeBannerAd and
 * delivers it. When bidding is enabled, a successful startBidding must come before requestAd, or
 * requestAd delivers a "bid response is null" error.
 */
package net.vallara.ads.adadapter.FacebooknativeBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.selrotor.booster.FacebookAdCommon;
import com.selrotor.booster.FacebookNativeBannerAd;
import com.selrotor.booster.AdLoadListener;
import com.selrotor.booster.BidWaterfallEntry;
import com.selrotor.booster.BidWaterfall;
import com.selrotor.booster.AdClickEvent;
import com.selrotor.booster.BannerAdAdapter;
import com.selrotor.booster.BidPriceProvider;
import com.selrotor.booster.AdLoadListener2;
import com.selrotor.booster.AdLoadNotifier;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.ClassAvailability;
import com.selrotor.booster.AdTraceSession;
import com.selrotor.booster.ConfigReader;
import com.selrotor.booster.AppContext;
import com.selrotor.booster.AdError2;
import com.selrotor.booster.ThreadManager;
import com.selrotor.booster.AdLog;

import java.util.ArrayList;
import java.util.List;

public class FacebooknativeBannerAdapter extends BannerAdAdapter implements AdLoadListener, BidPriceProvider {
    /**
     * Passes bidding outcomes, either a price or an error, to the listener installed through
     * setListener.
     */
    private AdLoadNotifier loadNotifier = new AdLoadNotifier();
    private Auction auction;
    /**
     * Copied from config.isBidding() on every requestAd. It picks loadAdFromBid or loadAd, and
     * decides whether the delivered ad carries bidPrice.
     */
    private boolean biddingEnabled = false; //是否启用Bidding
    private double bidPrice;
    /**
     * First entry of the last auction that returned entries. requestAd clears it after using its
     * payload, so one bid feeds one load, and getBidPrice then returns -1 again.
     */
    private WaterfallEntry winningEntry;
    /**
     * Key from AdTraceSession.begin in reportRequest; both listener callbacks end it, so the trace
     * covers the whole async load.
     */
    private String requestTrackingKey; //  请求打点的Id
    /**
     * Lives from requestAd until onAdLoaded. It is nulled after wrapping, so cleanUp does not
     * destroy an ad already handed out in the results.
     */
    private NativeBannerAd nativeBannerAd;

    private NativeAdListener adListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
            AdTraceSession.end(requestTrackingKey);
            if (AdLog.isDebugEnabled()) {
                AdLog.debug("FacebooknativeBannerAdapter", "onAdLoaded(), ad = " + ad);
            }
            // Both the callback ad and the held field must be non-null; otherwise error code 20 is
            // delivered instead of results.
            if (ad != null && nativeBannerAd != null) {
                AdLog.debug("FacebooknativeBannerAdapter", "onAdLoaded(), Load Success, Facebook!");
                final FacebookNativeBannerAd facebookAd = new FacebookNativeBannerAd(context, config, nativeBannerAd);
                //竞价广告有竞价出价
                if (biddingEnabled) {
                    // The double price is narrowed to float; for example, 1.2345 arrives as
                    // roughly 1.2345f.
                    facebookAd.setBidPrice((float) bidPrice);
                }
                List<AdClickEvent> ads = new ArrayList<>();
                ads.add(facebookAd);
                nativeBannerAd = null;

                deliverResults(ads);
            } else {
                AdLog.debug("FacebooknativeBannerAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                deliverError(AdErrorFactory.create(20));
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            AdTraceSession.end(requestTrackingKey);
            deliverError(AdErrorFactory.create("Facebook Native", error.getErrorMessage()));
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };

    /**
     * Checks only the API level: below 15 it logs and returns false, and it makes no SDK call.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.error("Failed to Create Ad, The Android version wasn't supported! Facebook support version is 15");
            return false;
        }
        return true;
    }

    public static void initializeSDK(Application app, final Runnable initListener) {
        // The init callback runs on the handler taken from ThreadManager.
        FacebookAdCommon.initialize(app, initListener, ThreadManager.getInstance().getHandler());
    }

    public FacebooknativeBannerAdapter(Context context, AdConfig3 adConfig) {
        super(context, adConfig);
    }

    private void reportRequest() {
        reportStart();
        requestTrackingKey = AdTraceSession.begin("adapter_request_async", "vendor", "FACEBOOKBNATIVEBANNER");
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
    }

    @Override
    public void init() {
        config.setLoadDefaults(3600, 100, 5, 30);
    }

    @Override
    public void setListener(AdLoadListener2 listener) {
        this.loadNotifier.setListener(listener);
    }

    @Override
    public void onError(AdError2 error) {
        deliverError(error);
    }

    @Override
    public void onAdsLoaded(List<AdClickEvent> ads) {
        deliverResults(ads);
    }

    @Override
    public boolean canLoad() {
        return FacebookAdCommon.isInitialized();
    }

    @Override
    public void startBidding() {
        // If the SDK is not ready, it initializes first and re-enters startBidding from the
        // callback. If the SDK is still not ready, it fails with code 22, so it retries only once.
        if (!canLoad()) {
            initializeSDK(AppContext.getApplication(), new Runnable() {
                @Override
                public void run() {
                    if (canLoad()) {
                        startBidding();
                    } else {
                        loadNotifier.notifyFailure(FacebooknativeBannerAdapter.this, AdErrorFactory.create(22));
                    }
                }
            });
        } else {
            reportBid();
            // A missing Facebook app id or an empty placement list fails with code 15 before any
            // auction is built.
            String facebookAppId = ConfigReader.getString("", "adAdapter", "facebookbanner", "appid");
            if (!TextUtils.isEmpty(facebookAppId) && config.getPlacementIds().length > 0) {
                FacebookAdBidFormat adBidFormat = FacebookAdBidFormat.NATIVE_BANNER;
                // Only the first placement id takes part in the bid.
                String placementId = config.getPlacementIds()[0];
                Bidder facebookBidder = FacebookAdCommon.createFacebookBidder(facebookAppId, placementId, adBidFormat, BidderTokenProvider.getBidderToken(context));
                auction = new Auction.Builder()
                        .addBidder(facebookBidder)
                        .build();
                Waterfall waterfall = new BidWaterfall();
                // The first waterfall entry after the auction decides the result. If this price-0
                // entry comes out first, the failure reads "fake waterfall inhouse".
                waterfall.insert(new BidWaterfallEntry(null, 0, "inhouse")); // Insert inhouse waterfall entry with price=0.
                auction.startAuction(waterfall, new AuctionListener() {
                    public void onAuctionCompleted(Waterfall waterfall) {
                        // Cancels and clears the inherited timeout timer as soon as the auction
                        // answers, before any success or failure is reported.
                        if (loadTimeoutTimer != null) {
                            loadTimeoutTimer.cancel();
                            loadTimeoutTimer = null;
                        }
                        // There are three failure cases: an empty waterfall, a non-Facebook first
                        // entry, or a Facebook entry without a bid. Only a Facebook entry with a
                        // bid reports success.
                        if (waterfall.entries().iterator().hasNext()) {
                            winningEntry = waterfall.entries().iterator().next();
                            if ("FACEBOOK_BIDDER".equals(winningEntry.getEntryName())) {  // Bidding succeed
                                if (winningEntry.getBid() != null) {
                                    // Kept for getBidPrice and for tagging the loaded ad in
                                    // onAdLoaded.
                                    bidPrice = winningEntry.getBid().getPrice();
                                    loadNotifier.notifySuccess(FacebooknativeBannerAdapter.this, bidPrice);
                                } else {
                                    loadNotifier.notifyFailure(FacebooknativeBannerAdapter.this, AdErrorFactory.create("FacebookNativeBanner", "no bid"));
                                }
                            } else {
                                loadNotifier.notifyFailure(FacebooknativeBannerAdapter.this, AdErrorFactory.create("FacebookNativeBanner", "fake waterfall " + winningEntry.getEntryName()));
                            }
                        } else {
                            loadNotifier.notifyFailure(FacebooknativeBannerAdapter.this, AdErrorFactory.create("FacebookNativeBanner", "empty waterfall"));
                        }
                    }
                });
            } else {
                loadNotifier.notifyFailure(this, AdErrorFactory.create(15));
            }
        }

    }

    @Override
    public void requestAd() {
        //加载广告
        if (config.getPlacementIds().length <= 0) {
            AdLog.error("Facebook Adapter onLoad() must have plamentId");
            deliverError(AdErrorFactory.create(15));
            return;
        }

        if (!ClassAvailability.isAvailable(context, config.getDependencyClasses())) {
            deliverError(AdErrorFactory.create(14));
            return;
        }

        try {
            biddingEnabled = config.isBidding();
            // The ad is built on a KeyguardContextWrapper around the adapter context, not the raw
            // context.
            BannerAdAdapter.KeyguardContextWrapper fbContext = new BannerAdAdapter.KeyguardContextWrapper(context);
            nativeBannerAd = new NativeBannerAd(fbContext, config.getPlacementIds()[0]);
            nativeBannerAd.setAdListener(adListener);
            // Runs after the listener is set and before the load starts, so requestTrackingKey
            // exists when either callback fires.
            reportRequest();
            if (biddingEnabled) {
                // Null when no auction has returned entries since the last bid-based load.
                if (winningEntry == null) {  //Bidding failed
                    deliverError(AdErrorFactory.create("FacebookBidNativeBanner", "facebook bid response is null"));
                } else {  //Bidding success
                    if (auction != null) {
                        // Tell the auction which entry is being displayed
                        auction.notifyDisplayWinner(winningEntry);
                    }
                    // Loads the creative carried in the winning bid's payload, not through a fresh
                    // request.
                    nativeBannerAd.loadAdFromBid(winningEntry.getBid().getPayload());
                    winningEntry = null;
                }
            } else {
                nativeBannerAd.loadAd();
            }
        } catch (Exception e) {
            // Any exception thrown while building or loading becomes error code 9 with the stack
            // trace text.
            deliverError(AdErrorFactory.create(9, "Unexpected exception " + (e == null ? "exception=null" : Log.getStackTraceString(e))));
        }
    }

    @Override
    public double getBidPrice() {
        // Returns -1 when there is no winning entry or the entry has no bid; otherwise it returns
        // the price saved in onAuctionCompleted.
        if (winningEntry != null && winningEntry.getBid() != null) {
            return bidPrice;
        }
        return -1;
    }

}
