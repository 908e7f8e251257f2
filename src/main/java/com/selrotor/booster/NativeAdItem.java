package com.selrotor.booster;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridazo.test.view.FlashButton;

import java.util.List;

/**
 * Done-page card that shows a native ad. After a click it swaps in another ad, from the holder's
 * pool or from a fresh load.
 */
public class NativeAdItem implements DonePageCard {
    private NativeAdLoader adLoader;
    private NativeAd4 nativeAd;
    private FlashButton button;

    /**
     * Ensures the card-viewed event is sent at most once per item, however often it is rebound.
     */
    private boolean impressionLogged;
    /**
     * Set by release. A load that finishes after release then destroys its ad instead of binding
     * it.
     */
    private boolean destroyed;
    private String moduleName;

    @Override
    public BaseCardViewHolder createItemViewHolder(Context context, DonePageAdapter cardContext, ViewGroup parent) {
        return createViewHolder(context, cardContext, parent);
    }

    /**
     * In pro mode nothing is taken from the pool. moduleName and nativeAd stay null, and isValid
     * returns false.
     */
    public NativeAdItem(String moduleName) {
        if (!RemoteConfig2.getInstance().isPro()) {
            this.moduleName = moduleName;
            NativeAdHolder.getInstance().holdNativeAd();
            this.nativeAd = NativeAdHolder.getInstance().pollNativeAd();
        }
    }

    @Override
    public String getName() {
        return "Ad";
    }

    @Override
    public boolean isValid() {
        return !RemoteConfig2.getInstance().isPro() && nativeAd != null;
    }

    @Override
    public int getViewType() {
        return AdCardViewHolder.getLayoutRes();
    }

    public AdCardViewHolder createViewHolder(Context context, DonePageAdapter cardContext, ViewGroup parent) {
        Logger3.log("DONE_PAGE_LIST_AD_ITEM", "createViewHolder()");
        View itemView = AdCardViewHolder.inflateLayout(context);
        return new AdCardViewHolder(context, itemView);
    }

    @Override
    public void bindItemViewHolder(Context context, DonePageAdapter cardContext, BaseCardViewHolder viewHolder, int position) {
        Logger3.log("DONE_PAGE_LIST_AD_ITEM", "bindViewHolder()");
        if (nativeAd == null) {
            Logger3.log("DONE_PAGE_LIST_AD_ITEM", "bindViewHolder(), acbNativeAd is null");
            return;
        }    if (!(viewHolder instanceof AdCardViewHolder)) {
            Logger3.log("DONE_PAGE_LIST_AD_ITEM", "bindViewHolder(), holder is error");
            return;
        }    AdCardViewHolder adHolder = (AdCardViewHolder) viewHolder;
        // Kept so release can stop the flash animation.
        button = adHolder.actionButton;
        adHolder.actionButton.setRepeatCount(10);
        AdLog.log("Item moduleName:" + moduleName);
        // The placement name depends on the module. An unknown moduleName binds nothing.
        switch (moduleName) {
            case "MemoryBoost":
                adHolder.adView.bindAd(nativeAd, "0_DonePage_TapCleanResultPage");
                break;
            case "BatterySaver":
                adHolder.adView.bindAd(nativeAd, "0_DonePage_BatterySaverResultPage");
                break;
            case "JunkClean":
                adHolder.adView.bindAd(nativeAd, "0_DonePage_JunkCleanResultPage");
                break;
            case "CpuCooler":
                adHolder.adView.bindAd(nativeAd, "0_DonePage_CoolerResultPage");
                break;
            case "Security":
                adHolder.adView.bindAd(nativeAd, "0_DonePage_SecurityResultPage");
                break;
        }
        nativeAd.setAdClickListener(new NativeAd4.AdClickListener() {
            @Override
            public void onAdClicked(AdClickEvent clickEvent) {
                // A click replaces the ad. Only this first listener logs the click event;
                // listeners on replacement ads only reload.
                loadNewNativeAd(adHolder.adView);
                EventLogger.logEvent("DoneCards_Clicked", "CardName", NativeAdItem.this.getName());
            }
        });
        if (!impressionLogged) {
            impressionLogged = true;
            EventLogger.logEvent("DonePage_Card_Viewed", "CardName", getName());
        }
    }

    @Override
    public void release() {
        destroyed = true;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if(button!=null){
            button.stopFlash();
            button = null;
        }

        if (adLoader != null) {
            adLoader.cancel();
            adLoader = null;
        }
    }

    /**
     * Replaces the shown ad. It takes a pooled ad first and only loads when the pool is empty. A
     * non-null adLoader means a load is in flight, so a second request is dropped.
     */
    private void loadNewNativeAd(NativeAdView adView) {
        Logger3.log("DONE_PAGE_LIST_AD_ITEM", "loadNewNativeAd()");
        if (!PromoteUtil.isNewBoostDoneAdEnabled()) {
            return;
        }
        if (adLoader != null) {
            Logger3.log("DONE_PAGE_LIST_AD_ITEM", "loadNewNativeAd(), loading");
            return;
        }
        NativeAd4 get = NativeAdHolder.getInstance().pollNativeAd();
        if (get != null) {
            Logger3.log("DONE_PAGE_LIST_AD_ITEM", "loadNewNativeAd(), fetchAcbNativeAd success");
            // The old ad is destroyed only after a replacement exists. A failed poll leaves the
            // current ad in place.
            if (nativeAd != null) {
                nativeAd.destroy();
            }

            nativeAd = get;
            AdLog.log("Item moduleName 1:" + moduleName);
            switch (moduleName) {
                case "MemoryBoost":
                    adView.bindAd(get, "0_DonePage_TapCleanResultPage");
                    break;
                case "BatterySaver":
                    adView.bindAd(get, "0_DonePage_BatterySaverResultPage");
                    break;
                case "JunkClean":
                    adView.bindAd(get, "0_DonePage_JunkCleanResultPage");
                    break;
                case "CpuCooler":
                    adView.bindAd(get, "0_DonePage_CoolerResultPage");
                    break;
                case "Security":
                    adView.bindAd(get, "0_DonePage_SecurityResultPage");
                    break;
            }
            get.setAdClickListener(new NativeAd4.AdClickListener() {
                @Override
                public void onAdClicked(AdClickEvent clickEvent) {
                    loadNewNativeAd(adView);
                }
            });
            return;
        }
        Logger3.log("DONE_PAGE_LIST_AD_ITEM", "loadNewNativeAd(), load ad");
        // Requests exactly one ad.
        adLoader = NativeAdManager2.getInstance().createLoader(PlacementNameResolver.resolvePlacementName("NewBoostDone", "NewBoostDone"));
        adLoader.load(1, new NativeAdLoader.LoadCallback() {
            @Override
            public void onLoadSuccess(NativeAdLoader loader, List<NativeAd4> list) {
                // Cleared first, on success and on failure, so a later click can start another
                // load.
                adLoader = null;
                if (list != null && !list.isEmpty()) {
                    // The previous ad is dropped in both branches below, because nativeAd is
                    // overwritten or nulled.
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    // release ran while loading. The new ad is destroyed so nothing is left bound
                    // to a dead card.
                    if (destroyed) {
                        nativeAd = null;
                        list.get(0).destroy();
                    } else {
                        nativeAd = list.get(0);
                        AdLog.log("Item moduleName 2:" + moduleName);
                        switch (moduleName) {
                            case "MemoryBoost":
                                adView.bindAd(nativeAd, "0_DonePage_TapCleanResultPage");
                                break;
                            case "BatterySaver":
                                adView.bindAd(nativeAd, "0_DonePage_BatterySaverResultPage");
                                break;
                            case "JunkClean":
                                adView.bindAd(nativeAd, "0_DonePage_JunkCleanResultPage");
                                break;
                            case "CpuCooler":
                                adView.bindAd(nativeAd, "0_DonePage_CoolerResultPage");
                                break;
                            case "Security":
                                adView.bindAd(nativeAd, "0_DonePage_SecurityResultPage");
                                break;
                        }
                        list.get(0).setAdClickListener(new NativeAd4.AdClickListener() {
                            @Override
                            public void onAdClicked(AdClickEvent clickEvent) {
                                loadNewNativeAd(adView);
                            }
                        });
                    }
                    Logger3.log("DONE_PAGE_LIST_AD_ITEM", "loadNewNativeAd(), load success");
                }
            }

            @Override
            public void onLoadFailed(NativeAdLoader loader, AdError2 error) {
                adLoader = null;
                Logger3.log("DONE_PAGE_LIST_AD_ITEM", "loadNewNativeAd(), load finish, acbError = " + error);
            }
        });
    }
}
