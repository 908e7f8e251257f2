package com.selrotor.booster;

import android.app.Activity;

import java.util.List;

/**
 * The interstitial of a done page. preload starts loading one for the page's placement; show puts
 * it on screen when the page's entrance is done, and the page's next step (its entrance animation)
 * runs once the ad is closed: the page runs getPendingRunnable when it resumes after the ad. With
 * no ad ready, show runs the next step at once. The placement is "NewMainInterstitial" unless a
 * tag names another.
 */
public abstract class InterstitialAdController2 {
    protected final String entrance;
    protected final String content;
    private AdLoader loader;
    private InterstitialAdBase ad;
    private String placement;
    private Runnable pendingRunnable;
    private boolean canceled;

    protected InterstitialAdController2(String entrance, String content) {
        this.entrance = entrance;
        this.content = content;
    }

    /** The activity the interstitial is shown over. */
    protected abstract Activity getHostActivity();

    public void preload(Runnable afterAd) {
        preloadWithTag(afterAd, null);
    }

    /** Starts loading an interstitial of the tag's placement; afterAd is the page's next step. */
    public void preloadWithTag(Runnable afterAd, String tag) {
        if (canceled || loader != null || ad != null) {
            return;
        }
        placement = tag != null ? tag : PlacementNameResolver.resolvePlacementName("NewMainInterstitial", "NewMainInterstitial");
        loader = InterstitialAdManager.getInstance().createLoader(placement);
        loader.load(1, new AdLoader.LoadListener() {
            @Override
            public void onLoadSuccess(AdLoader adLoader, List<AdClickEvent> ads) {
                for (AdClickEvent loaded : ads) {
                    if (ad == null && !canceled && loaded instanceof InterstitialAdBase) {
                        ad = (InterstitialAdBase) loaded;
                    } else {
                        loaded.release();
                    }
                }
            }

            @Override
            public void onLoadFailed(AdLoader adLoader, AdError2 error) {
                loader = null;
            }
        });
    }

    public void show(Runnable afterAd) {
        showWithTag(afterAd, null);
    }

    /**
     * Shows the loaded interstitial, or runs afterAd at once when none is ready. After a shown
     * ad, afterAd waits as the pending runnable for the page's resume.
     */
    public void showWithTag(final Runnable afterAd, String tag) {
        Activity activity = getHostActivity();
        if (canceled || ad == null || ad.isInvalidated() || activity == null || activity.isFinishing()) {
            if (afterAd != null) {
                afterAd.run();
            }
            return;
        }
        InterstitialAdManager.getInstance().logEvent(tag != null ? tag : placement);
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs once; later resumes find no pending runnable.
                pendingRunnable = null;
                if (afterAd != null) {
                    afterAd.run();
                }
            }
        };
        final InterstitialAdBase shown = ad;
        ad = null;
        shown.setEventListener(new AdClickEvent.AdEventListener() {
            @Override
            public void onAdDisplayed(AdClickEvent displayed) {
                EventLogger.logEvent("DonePage_Interstitial_Viewed", "Entrance", entrance, "Content", content);
            }

            @Override
            public void onAdClicked(AdClickEvent clicked) {
            }

            @Override
            public void onAdClosed(AdClickEvent closed) {
                shown.release();
            }

            @Override
            public void onAdFailed(AdClickEvent failed, AdError2 error) {
                shown.release();
                Runnable next = pendingRunnable;
                if (next != null) {
                    next.run();
                }
            }

            @Override
            public void onAdRewarded(AdClickEvent rewarded) {
            }
        });
        shown.show(activity);
    }

    /** The page's next step, waiting for the page to come back after the interstitial. */
    public Runnable getPendingRunnable() {
        return pendingRunnable;
    }

    public void cancel() {
        canceled = true;
        pendingRunnable = null;
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
        if (ad != null) {
            ad.release();
            ad = null;
        }
    }
}
