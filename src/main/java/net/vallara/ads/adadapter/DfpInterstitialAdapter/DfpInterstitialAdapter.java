package net.vallara.ads.adadapter.DfpInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.selrotor.booster.DfpInterstitialAd;
import com.selrotor.booster.AdAdapter;
import com.selrotor.booster.AdClickEvent;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.AdError2;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.GoogleAdCommon;
import com.selrotor.booster.NetworkChecker;
import com.selrotor.booster.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbInterstitialAdapter;

/**
 * DFP interstitial adapter with header bidding. The entry's "biddingIds" list names other
 * vendors bidding for the same slot; GoogleAdCommon makes their adapters and hands them here. They
 * load first and the first one to deliver wins; when all of them fail, or there are none, the
 * DFP ad of the entry's first placement id is loaded.
 */
public class DfpInterstitialAdapter extends AcbInterstitialAdapter {
    private List<AdAdapter> bidders = new ArrayList<>();
    private int biddersLeft;
    private boolean delivered;

    public DfpInterstitialAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        return GoogleAdCommon.isPlayServicesAvailable();
    }

    public static void initializeSDK(Application application, Runnable initListener) {
        GoogleAdCommon.initialize(application, initListener, ThreadManager.getInstance().getHandler());
    }

    @Override
    public void configureCache() {
        config.setCacheLimits(3600, 100, 5);
    }

    @Override
    public boolean canLoad() {
        return GoogleAdCommon.isSdkReady();
    }

    @Override
    public void requestAd() {
        if (config.getPlacementIds().length <= 0 || TextUtils.isEmpty(config.getPlacementIds()[0])) {
            deliverError(AdErrorFactory.create(15));
            return;
        }
        if (!NetworkChecker.isNetworkAvailable(context, config.getNetworkType())) {
            deliverError(AdErrorFactory.create(14));
            return;
        }
        reportStart();
        delivered = false;
        GoogleAdCommon.createBiddingAdapters(context, config, this);
        if (hasBidVendorAdapter()) {
            biddersLeft = bidders.size();
            for (AdAdapter bidder : bidders) {
                bidder.load();
            }
        } else {
            loadOwnAd();
        }
    }

    /** The bidding vendors' adapters for this load; the list may be empty. */
    public void setBidVendorAdapters(List<? extends AdAdapter> adapters) {
        bidders = new ArrayList<AdAdapter>(adapters);
    }

    /** Whether any bidding vendor takes part in this load. */
    public boolean hasBidVendorAdapter() {
        return !bidders.isEmpty();
    }

    /** A bidding vendor delivered: its ads are this load's result. */
    public void onBidVendorLoaded(List<AdClickEvent> ads) {
        if (delivered) {
            return;
        }
        delivered = true;
        deliverResults(ads);
    }

    /** A bidding vendor failed; when the last one has, the own ad is loaded instead. */
    public void onBidVendorFailed(AdError2 error) {
        if (!delivered && --biddersLeft <= 0) {
            loadOwnAd();
        }
    }

    private void loadOwnAd() {
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                final PublisherInterstitialAd ad = new PublisherInterstitialAd(context);
                ad.setAdUnitId(config.getPlacementIds()[0]);
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        List<AdClickEvent> ads = new ArrayList<>();
                        ads.add(new DfpInterstitialAd(config, ad));
                        delivered = true;
                        deliverResults(ads);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        deliverError(AdErrorFactory.create("DfpInterstitial", "error " + errorCode));
                    }
                });
                ad.loadAd(new PublisherAdRequest.Builder().build());
            }
        });
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        for (AdAdapter bidder : bidders) {
            bidder.cleanUp();
        }
    }
}
