package com.selrotor.booster;

import android.content.Context;

import java.util.List;

/**
 * Base of the vendor adapters. The adapters were written against several names for the same
 * steps; this class carries each name and chains them, so an adapter may override whichever one it
 * uses: the defaults setup (init), the SDK readiness check (canLoad), the request (requestAd), the
 * teardown (cleanUp) and, for bidding adapters, the bid round. The default of the last name in each
 * chain is the framework's own behaviour.
 */
public abstract class BaseAdAdapter extends AdAdapter {
    /**
     * The entry's config under the name some adapters use. It is set in init(), which AdAdapter's
     * constructor runs before any field initializer of a subclass, so it has no initializer here.
     */
    protected AdConfig3 vendorConfig;
    /** Timer of the running bid round; a round cancels the one before it. */
    protected CountdownTimer timeoutTimer;

    private AdLoadListener2 bidListener;

    protected BaseAdAdapter(Context context, AdConfig3 config) {
        super(context, config);
    }

    public AdConfig3 N_() {
        return config;
    }

    // ---- defaults: init -> configureCache -> applyDefaultConfig -> initDefaultConfig -> setLoadConfig
    //                -> setupAdConfig

    @Override
    public void init() {
        vendorConfig = config;
        configureCache();
    }

    public void configureCache() {
        applyDefaultConfig();
    }

    public void applyDefaultConfig() {
        initDefaultConfig();
    }

    public void initDefaultConfig() {
        setLoadConfig();
    }

    public void setLoadConfig() {
        setupAdConfig();
    }

    public void setupAdConfig() {
    }

    // ---- readiness: canLoad -> isSdkReady -> isSdkInitialized

    @Override
    public boolean canLoad() {
        return isSdkReady();
    }

    public boolean isSdkReady() {
        return isSdkInitialized();
    }

    public boolean isSdkInitialized() {
        return true;
    }

    // ---- request: requestAd -> loadAd -> onLoad

    @Override
    public void requestAd() {
        loadAd();
    }

    public void loadAd() {
        onLoad();
    }

    public void onLoad() {
        deliverError(AdErrorFactory.create(9, getClass().getSimpleName() + " has no request step"));
    }

    // ---- teardown: cleanUp -> cancel -> unregister -> release -> destroy

    @Override
    public void cleanUp() {
        super.cleanUp();
        cancel();
    }

    public void cancel() {
        unregister();
    }

    public void unregister() {
        release();
    }

    public void release() {
        destroy();
    }

    public void destroy() {
    }

    // ---- results under the adapters' other names

    public void notifyAdsLoaded(List<AdClickEvent> ads) {
        deliverResults(ads);
    }

    public void onLoadFailed(AdError2 error) {
        deliverError(error);
    }

    public void notifyLoadFailed(AdError2 error) {
        deliverError(error);
    }

    public void notifyAdLoadFailed(AdError2 error) {
        deliverError(error);
    }

    /** Marks the start of the vendor request for the failure report; see AdAdapter.reportStart. */
    public void startPending() {
        reportStart();
    }

    public void prepareLoad() {
        reportStart();
    }

    protected void onBidRequestStart() {
        reportBid();
    }

    protected void markBidStart() {
        reportBid();
    }

    protected void markLoadStart() {
        reportStart();
    }

    /** The request to the vendor starts now; AdAdapter.load has already armed the load timeout. */
    protected void startLoadTimeout() {
        reportStart();
    }

    /** How long a bid round may take before it fails with code 19; the load timeout. */
    protected int getBidTimeout() {
        return getLoadTimeout();
    }

    public void onAdsLoaded(List<AdClickEvent> ads) {
        deliverResults(ads);
    }

    protected int getRequestTimeout() {
        return getLoadTimeout();
    }

    // ---- bidding: addListener -> setListener -> setLoadListener -> setAdLoadListener -> setBidListener;
    //               startBidding -> requestBid -> loadBid

    /**
     * The waterfall asks a bidding adapter for its bid through these. An adapter that bids keeps
     * the listener in its own notifier by overriding one of the two names.
     */
    public void addListener(AdLoadListener2 listener) {
        setListener(listener);
    }

    public void setListener(AdLoadListener2 listener) {
        setLoadListener(listener);
    }

    public void setLoadListener(AdLoadListener2 listener) {
        setAdLoadListener(listener);
    }

    public void setAdLoadListener(AdLoadListener2 listener) {
        setBidListener(listener);
    }

    public void setBidListener(AdLoadListener2 listener) {
        bidListener = listener;
    }

    public void startBidding() {
        requestBid();
    }

    public void requestBid() {
        loadBid();
    }

    /** Without a bid step of its own an adapter does not bid. */
    public void loadBid() {
        if (bidListener != null) {
            bidListener.onBidFailed(this, AdErrorFactory.create(9, getClass().getSimpleName() + " does not bid"));
        }
    }

    // ---- the display object a shared vendor manager creates for this adapter

    public AdManager.AdDisplayCallback createDisplayCallback(AdConfig3 config) {
        return createRequest(config);
    }

    public AdManager.AdDisplayCallback createRequest(AdConfig3 config) {
        return createLoader(config);
    }

    public AdManager.AdDisplayCallback createLoader(AdConfig3 config) {
        return null;
    }
}
