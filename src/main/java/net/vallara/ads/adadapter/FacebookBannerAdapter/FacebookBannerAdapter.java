/*
 * Loads Facebook Audience Network banners along two paths: a direct load by configured placement
 * id, or a bid-based load. loadBid runs a bidding-kit auction of a Facebook bidder against a
 * zero-priced "inhouse" entry under a countdown timer. It reports a price or an error to the
 * listeners held by adLoadListener and stores the winning entry and price. onLoad then builds an
 * AdView; with bidding enabled it loads the winner's payload and clears the entry, so each
 * bid-based onLoad needs a fresh successful loadBid first. adListener turns the view's outcome
 * into a FacebookBannerAd or an error through deliverResults and deliverError. Only 300x250 and
 * 320x50 sizes are accepted on either path.
 */
package net.vallara.ads.adadapter.FacebookBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.selrotor.booster.FacebookAdCommon;
import com.selrotor.booster.FacebookBannerAd;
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
import com.selrotor.booster.AdLog;
import com.selrotor.booster.AdLoadListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * As an AdLoadListener it forwards results and errors straight to deliverResults and deliverError;
 * as a BidPriceProvider it exposes the last auction price.
 */
public class FacebookBannerAdapter extends BaseAdAdapter implements AdLoadListener, BidPriceProvider {
    /**
     * Held from creation in onLoad until it is handed to a loaded banner or destroyed in cleanUp.
     */
    private AdView adView = null;
    private Auction auction;
    /**
     * Set when an auction completes and cleared once its payload has been loaded, so one bid is
     * used at most once.
     */
    private WaterfallEntry winningEntry;

    private double bidPrice;

    /**
     * Captured from config in onLoad and read later in onAdLoaded to decide whether the banner
     * carries the bid price.
     */
    private boolean useBid = false;

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            if (adView != null && ad != null) {
                AdLog.i("FacebookBannerAdapter", "onAdLoaded(), Load Success, Facebook!");
                FacebookBannerAd banner = new FacebookBannerAd(config, adView);

                // The bid price is narrowed from double to float for the banner.
                if (useBid) {
                    banner.setBidPrice((float) bidPrice);
                }

                List<AdClickEvent> list = new ArrayList<>();
                list.add(banner);

                // The field is cleared before delivery so that a later cleanUp does not destroy
                // the view the banner now holds.
                adView = null;
                deliverResults(list);
            } else {
                AdLog.i("FacebookBannerAdapter", "onAdLoaded(), Load Success, But The ad is Null, Return!");
                deliverError(AdErrorFactory.create(20));
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Ends the trace session opened by reportRequest in onLoad.
            AdTraceSession.endSession(requestId);
            AdLog.d(FacebookBannerAdapter.class.getName(), "adLoader onFailure : "
                    + adError.getErrorMessage());
            deliverError(AdErrorFactory.create("Facebook Banner", adError.getErrorMessage()));
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    /**
     * Listeners accumulate, so every listener added through setAdLoadListener hears each bid
     * outcome.
     */
    private AdLoadNotifier adLoadListener = new AdLoadNotifier();


    public FacebookBannerAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    /**
     * Only the Android API level is checked; nothing is initialized here.
     */
    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AdLog.w("Failed to Create Ad, The Android version wasn't supported! Mopub support version is 16");
            return false;
        }
        return true;
    }

    public static void initializeSDK(final Application application, final Runnable initListener) {
        FacebookAdCommon.initialize(application, initListener, ThreadManager.getInstance().getHandler());
    }

    /**
     * Returns -1 when there is no winning entry or it carries no bid; after a bid-based onLoad
     * clears winningEntry this also returns -1.
     */
    @Override
    public double getBidPrice() {
        if (winningEntry == null || winningEntry.getBid() == null) {
            return -1;
        }
        return bidPrice;
    }

    private String requestId;

    private void reportRequest() {
        reportStart();
        requestId = AdTraceSession.startSession("adapter_request_async", "vendor", "FACEBOOKBIDBANNER");
    }

    @Override
    public void cleanUp() {
        super.cleanUp();

        if (adView != null) {
            // The view is destroyed and detached from the listener, so a late callback does not
            // reach this adapter.
            adView.destroy();
            adView.setAdListener(null);
            adView = null;
        }
    }

    @Override
    public void init() {
        this.config.setCacheParams(60 * 60, 20, 5, 30);
    }


    @Override
    public void setAdLoadListener(AdLoadListener2 listener) {
        this.adLoadListener.addListener(listener);
    }

    @Override
    public void onError(AdError2 error) {
        deliverError(error);
    }

    @Override
    public void onAdsLoaded(List<AdClickEvent> list) {
        deliverResults(list);
    }

    @Override
    public boolean canLoad() {
        return FacebookAdCommon.isInitialized();
    }

    @Override
    public void loadBid() {
        // When the SDK is not ready, loadBid reruns from the init callback; if init still leaves
        // it unready, error 22 goes to listeners and no retry follows.
        if (!this.canLoad()) {
            initializeSDK(AppContext.getApplication(), new Runnable() {
                @Override
                public void run() {
                    if (FacebookBannerAdapter.this.canLoad()) {
                        loadBid();
                    } else {
                        adLoadListener.notifyLoad(FacebookBannerAdapter.this, AdErrorFactory.create(22));
                    }
                }
            });
        } else {
            reportBid();

            // The app id comes from the adAdapter/facebookbanner/appid config entry; an empty
            // value fails with error 15, like a missing placement.
            String platformId = ConfigReader.getString("", "adAdapter", "facebookbanner", "appid");
            if (TextUtils.isEmpty(platformId) || config.getPlacementIds().length <= 0) {
                adLoadListener.notifyLoad(this, AdErrorFactory.create(15));
            } else {

                AdConfig3.Size size = config.getSize();
                FacebookAdBidFormat bidSize;
                // The size is checked before the timer starts, so an unsupported size such as
                // 728x90 fails at once with error 16 and no timeout.
                if (size.getWidth() == 300 && size.getHeight() == 250) {
                    bidSize = FacebookAdBidFormat.BANNER_HEIGHT_250;
                } else if (size.getWidth() == 320 && size.getHeight() == 50) {
                    bidSize = FacebookAdBidFormat.BANNER_HEIGHT_50;
                } else {
                    adLoadListener.notifyLoad(this, AdErrorFactory.create(16));
                    return;
                }

                // Any earlier attempt's timer is cancelled, so only the latest bid attempt can
                // time out.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }

                // Both the timeout and the auction callback compare timeoutTimer with this local
                // timer and clear it; whichever runs first wins. If the timeout fires first, the
                // later auction result sees a mismatch and is dropped.
                final CountdownTimer timer = new CountdownTimer();
                timeoutTimer = timer;
                timeoutTimer.start(new Runnable() {
                    @Override
                    public void run() {
                        if (timeoutTimer != timer) {
                            return;
                        }
                        timeoutTimer = null;
                        adLoadListener.notifyLoad(FacebookBannerAdapter.this, AdErrorFactory.create(19));
                    }
                }, getLoadTimeout());

                // The bidder is built from the app id, the first placement id, the mapped bid
                // format and a fresh bidder token.
                Bidder facebookBidder = FacebookAdCommon.createFacebookBidder(platformId, config.getPlacementIds()[0], bidSize, BidderTokenProvider.getBidderToken(context));
                auction = new Auction.Builder()
                        .addBidder(facebookBidder)
                        .build();
                Waterfall waterfall = new BidWaterfall();
                // The in-house entry has no bid and price 0.0, acting as the baseline the Facebook
                // bid competes with.
                waterfall.insert(new BidWaterfallEntry(null, 0.0, "inhouse"));
                auction.startAuction(waterfall, new AuctionListener() {
                    @Override
                    public void onAuctionCompleted(Waterfall waterfall) {
                        if (timeoutTimer != timer) {
                            return;
                        }
                        timer.cancel();
                        timeoutTimer = null;

                        // Only the first waterfall entry is examined: it counts as a win only when
                        // named FACEBOOK_BIDDER and holding a bid, and then its price goes to
                        // listeners.
                        Iterator<WaterfallEntry> it = waterfall.entries().iterator();
                        if (it.hasNext()) {
                            winningEntry = it.next();
                            if ("FACEBOOK_BIDDER".equals(winningEntry.getEntryName())) {
                                if (winningEntry.getBid() != null) {
                                    bidPrice = winningEntry.getBid().getPrice();
                                    adLoadListener.notifyLoad(FacebookBannerAdapter.this, bidPrice);
                                } else {
                                    adLoadListener.notifyLoad(FacebookBannerAdapter.this, AdErrorFactory.create("FacebookBanner", "no bid"));
                                }
                            } else {
                                adLoadListener.notifyLoad(FacebookBannerAdapter.this, AdErrorFactory.create("FacebookBanner", "fake waterfall " + winningEntry.getEntryName()));
                            }
                        } else {
                            adLoadListener.notifyLoad(FacebookBannerAdapter.this, AdErrorFactory.create("FacebookBanner", "empty waterfall"));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLoad() {

        // Unlike requestAd in the rewarded adapter, there is no SDK or consent check here; only
        // placement ids and network type are gated.
        if (config.getPlacementIds().length < 1) {
            AdLog.w("FacebookBanner Adapter onLoad() must have PlacementId");
            deliverError(AdErrorFactory.create(15));
        } else if (!NetworkChecker.isAllowed(context, config.getNetworkType())) {
            deliverError(AdErrorFactory.create(14));
        } else {
            AdSize bannerSize;
            AdConfig3.Size adsize = config.getSize();

            if (adsize.getWidth() == 300 && adsize.getHeight() == 250) {
                bannerSize = AdSize.RECTANGLE_HEIGHT_250;
            } else if (adsize.getWidth() == 320 && adsize.getHeight() == 50) {
                bannerSize = AdSize.BANNER_HEIGHT_50;
            } else {
                deliverError(AdErrorFactory.create(16));
                return;
            }

            try {
                // With bidding enabled, the placement id comes from the winning bid instead of the
                // configuration.
                this.useBid = config.isBidEnabled();
                String placementId = useBid ? winningEntry.getBid().getPlacementId() : config.getPlacementIds()[0];
                adView = new AdView(context, placementId, bannerSize);

                adView.setAdListener(this.adListener);
                // The trace session starts only once the view exists, just before the load.
                reportRequest();
                if (AdLog.isDebug() && (config.getPlacementIds().length > 1) && !TextUtils.isEmpty(config.getPlacementIds()[1])) {
                    AdSettings.addTestDevice(config.getPlacementIds()[1]);
                }

                if (useBid) {
                    if (winningEntry == null) {
                        deliverError(AdErrorFactory.create("FacebookBidBanner", "facebook bid response is null"));
                    } else {
                        if (auction != null) {
                            // The auction is told which entry won before its payload is loaded.
                            auction.notifyDisplayWinner(winningEntry);
                        }
                        adView.loadAdFromBid(winningEntry.getBid().getPayload());
                        // Clearing the entry makes the next bid-based onLoad depend on a new
                        // loadBid.
                        winningEntry = null;
                    }
                } else {
                    adView.loadAd();
                }
            } catch (Throwable t) {
                // Any throwable while creating or loading the view becomes error 9 carrying the
                // full stack trace text.
                deliverError(AdErrorFactory.create(9, "Unexpected exception " + (t == null ? "exception=null" : Log.getStackTraceString(t))));
            }
        }
    }
}
