package net.vallara.ads.adadapter.MopubInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.selrotor.booster.AdsManager2;
import com.selrotor.booster.MopubInterstitialAd;
import com.selrotor.booster.AdAdapter;
import com.selrotor.booster.AdClickEvent;
import com.selrotor.booster.AdConfig3;
import com.selrotor.booster.AdError2;
import com.selrotor.booster.AdErrorFactory;
import com.selrotor.booster.MopubSdkManager;
import com.selrotor.booster.NetworkChecker;
import com.selrotor.booster.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.base.AcbInterstitialAdapter;

/**
 * MoPub interstitial adapter with header bidding. The entry's "biddingIds" list names other
 * vendors bidding for the same slot; MopubSdkManager makes their adapters and hands them here. They
 * load first and the first one to deliver wins; when all of them fail, or there are none, the
 * MoPub ad of the entry's first placement id is loaded.
 */
public class MopubInterstitialAdapter extends AcbInterstitialAdapter {
    private List<AdAdapter> bidders = new ArrayList<>();
    private int biddersLeft;
    private boolean delivered;

    public MopubInterstitialAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    public static boolean initSDK(Context context) {
        return true;
    }

    public static void initializeSDK(Application application, Runnable initListener) {
        MopubSdkManager.initialize(application, initListener, ThreadManager.getInstance().getMainHandler());
    }

    @Override
    public void configureCache() {
        config.setCacheLimits(3600, 100, 5);
    }

    @Override
    public boolean canLoad() {
        return MopubSdkManager.isInitialized();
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
        MopubSdkManager.loadBiddingAdapters(context, config, this);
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

    /** MoPub shows its interstitial over an activity, so the user must be in one. */
    private void loadOwnAd() {
        final Activity activity = AdsManager2.getInstance().getCurrentActivity();
        if (activity == null) {
            deliverError(AdErrorFactory.create(23, "No activity to show a MoPub interstitial over"));
            return;
        }
        ThreadManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                final MoPubInterstitial interstitial = new MoPubInterstitial(activity, config.getPlacementIds()[0]);
                interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial loaded) {
                        List<AdClickEvent> ads = new ArrayList<>();
                        ads.add(new MopubInterstitialAd(config, interstitial));
                        delivered = true;
                        deliverResults(ads);
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial failed, MoPubErrorCode errorCode) {
                        interstitial.destroy();
                        deliverError(AdErrorFactory.create("MopubInterstitial", String.valueOf(errorCode)));
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial shown) {
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial clicked) {
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial dismissed) {
                    }
                });
                interstitial.load();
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
