package com.selrotor.booster;

import android.os.SystemClock;

/**
 * One loaded ad, of any kind: the common base of interstitial, banner, rewarded and native ads. It
 * knows the waterfall entry it came from, when it was loaded (its cache lifetime runs from then)
 * and its price, and it passes its display, click, close, reward and failure events to the app's
 * listener. Each kind of ad and each network reports these events under its own names; all of
 * them are here. Display is reported once per ad, however many of the network's impression
 * callbacks fire.
 *
 * Releasing an ad frees the network's resources; the release steps chain (release, destroy,
 * doRelease, onRelease) so an ad class overrides the name it uses and calls the same name on
 * super.
 */
public abstract class AdClickEvent {

    /** What the app hears of an ad it shows. */
    public interface AdEventListener {
        void onAdDisplayed(AdClickEvent ad);

        void onAdClicked(AdClickEvent ad);

        void onAdClosed(AdClickEvent ad);

        void onAdFailed(AdClickEvent ad, AdError2 error);

        void onAdRewarded(AdClickEvent ad);
    }

    protected final AdConfig3 adConfig;
    private final long loadTime = SystemClock.elapsedRealtime();
    private float ecpm;
    private static volatile boolean defaultMuted;
    private boolean muted = defaultMuted;
    private boolean displayed;
    private boolean released;
    private AdAdapter adapter;
    private AdEventListener eventListener;

    protected AdClickEvent(AdConfig3 adConfig) {
        this.adConfig = adConfig;
        this.ecpm = adConfig != null ? adConfig.getPrice() : 0f;
    }

    public AdConfig3 getAdConfig() {
        return adConfig;
    }

    public AdConfig3 getConfig() {
        return adConfig;
    }

    public AdConfig3 getVendorConfig() {
        return adConfig;
    }

    /** The waterfall entry of this ad, through which callers read its placement. */
    public AdConfig3 getAdInstance() {
        return adConfig;
    }

    private String getPlacementName() {
        return adConfig != null ? adConfig.getPlacementName() : null;
    }

    /** A short description for the analytics of the adapter that loaded it. */
    public String getInfo() {
        return adConfig != null ? adConfig.getVendorName() + ":" + ecpm : null;
    }

    /** Remembers the adapter that delivered this ad, so releasing the ad also lets it go. */
    void attach(AdAdapter adapter) {
        this.adapter = adapter;
    }

    // ---- price

    public float getEcpm() {
        return ecpm;
    }

    public void setEcpm(float ecpm) {
        this.ecpm = ecpm;
    }

    public void setBidPrice(float price) {
        setEcpm(price);
    }

    // ---- sound

    public boolean isMuted() {
        return muted;
    }

    /** Whether ads loaded from now on play their sound muted. */
    public static void setDefaultMuted(boolean muted) {
        defaultMuted = muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    // ---- lifetime

    /** True once the entry's cache lifetime has passed since the ad was loaded. */
    public boolean isExpired() {
        int seconds = adConfig != null ? adConfig.getExpireSeconds() : -1;
        return seconds > 0 && SystemClock.elapsedRealtime() - loadTime > seconds * 1000L;
    }

    /** An ad that may no longer be shown: released or expired. Networks add their own reasons. */
    public boolean isInvalidated() {
        return released || isExpired();
    }

    public boolean isInvalid() {
        return isInvalidated();
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isDestroyed() {
        return released;
    }

    protected void release() {
        destroy();
    }

    protected void destroy() {
        doRelease();
    }

    protected void doRelease() {
        onRelease();
    }

    protected void onRelease() {
        released = true;
        eventListener = null;
        adapter = null;
        AdInstanceCache.getInstance().removeAd(this);
    }

    // ---- events

    public void setEventListener(AdEventListener listener) {
        this.eventListener = listener;
    }

    protected void dispatchDisplayed() {
        if (displayed) {
            return;
        }
        displayed = true;
        AdAnalytics.logEvent("ad_show", "placement_name", String.valueOf(getPlacementName()));
        if (eventListener != null) {
            eventListener.onAdDisplayed(this);
        }
    }

    protected void dispatchClicked() {
        AdAnalytics.logEvent("ad_click", "placement_name", String.valueOf(getPlacementName()));
        onClicked();
        if (eventListener != null) {
            eventListener.onAdClicked(this);
        }
    }

    /** Hook for the kinds of ads that pass clicks to a listener of their own. */
    protected void onClicked() {
    }

    protected void dispatchClosed() {
        if (eventListener != null) {
            eventListener.onAdClosed(this);
        }
    }

    protected void dispatchFailed(AdError2 error) {
        AdLog.w("AdClickEvent", "ad failed: " + error);
        if (eventListener != null) {
            eventListener.onAdFailed(this, error);
        }
    }

    protected void dispatchRewarded() {
        if (eventListener != null) {
            eventListener.onAdRewarded(this);
        }
    }

    public void notifyAdDisplayed() {
        dispatchDisplayed();
    }

    protected void notifyDisplayed() {
        dispatchDisplayed();
    }

    protected void notifyShown() {
        dispatchDisplayed();
    }

    protected void notifyAdShown() {
        dispatchDisplayed();
    }

    protected void notifyImpression() {
        dispatchDisplayed();
    }

    protected void notifyAdImpression() {
        dispatchDisplayed();
    }

    protected void notifyLoaded() {
        dispatchDisplayed();
    }

    protected void notifyInterstitialDisplayed() {
        dispatchDisplayed();
    }

    protected void notifyInterstitialOpened() {
        dispatchDisplayed();
    }

    protected void notifyInterstitialImpression() {
        dispatchDisplayed();
    }

    protected void notifyBannerImpression() {
        dispatchDisplayed();
    }

    protected void notifyNativeImpression() {
        dispatchDisplayed();
    }

    protected void notifyRewardedDisplayed() {
        dispatchDisplayed();
    }

    protected void trackDisplay() {
        dispatchDisplayed();
    }

    protected void trackImpression() {
        dispatchDisplayed();
    }

    protected void trackOpen() {
        dispatchDisplayed();
    }

    protected void trackStart() {
        dispatchDisplayed();
    }

    protected void notifyAdClicked() {
        dispatchClicked();
    }

    protected void notifyClick() {
        dispatchClicked();
    }

    protected void notifyClicked() {
        dispatchClicked();
    }

    protected void notifyInterstitialClicked() {
        dispatchClicked();
    }

    protected void notifyBannerClicked() {
        dispatchClicked();
    }

    protected void notifyNativeClicked() {
        dispatchClicked();
    }

    protected void notifyRewardedClicked() {
        dispatchClicked();
    }

    protected void trackClick() {
        dispatchClicked();
    }

    protected void notifyAdClosed() {
        dispatchClosed();
    }

    protected void notifyClose() {
        dispatchClosed();
    }

    protected void notifyClosed() {
        dispatchClosed();
    }

    protected void notifyDismissed() {
        dispatchClosed();
    }

    protected void notifyInterstitialClosed() {
        dispatchClosed();
    }

    protected void notifyRewardedClosed() {
        dispatchClosed();
    }

    protected void trackClose() {
        dispatchClosed();
    }

    protected void trackDismiss() {
        dispatchClosed();
    }

    protected void notifyError(AdError2 error) {
        dispatchFailed(error);
    }

    protected void notifyAdError(AdError2 error) {
        dispatchFailed(error);
    }

    protected void notifyAdDisplayFailed(AdError2 error) {
        dispatchFailed(error);
    }

    protected void notifyRewardedFailed(AdError2 error) {
        dispatchFailed(error);
    }

    protected void trackError(AdError2 error) {
        dispatchFailed(error);
    }

    protected void notifyRewarded() {
        dispatchRewarded();
    }

    protected void notifyReward() {
        dispatchRewarded();
    }

    protected void notifyVideoCompleted() {
        dispatchRewarded();
    }

    protected void trackReward() {
        dispatchRewarded();
    }
}
