/*
 * Connects the Vungle SDK to the AdManager base class as a lazily created singleton. init
 * delegates to VungleInitializer and maps its outcome to onInitialized or onInitFailed. loadAd
 * checks the network, reports the start and asks Vungle to load the placement, turning the
 * asynchronous result into onAdLoaded or onLoadFailed. showAd plays the ad when Vungle can,
 * turning start, end and error into the inherited display, reward, click, close and show-failed
 * events that reach the registered display classes. handleError marks initialization as failed for
 * one particular Vungle exception code.
 */
package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleManager extends AdManager{


    private static VungleManager instance;
    private VungleManager() {
    }

    /**
     * The lock is taken only while the instance is still null; later calls return it without
     * locking.
     */
    public static VungleManager getInstance() {
        if (instance == null) {
            synchronized (VungleManager.class) {
                if (instance == null) {
                    instance = new VungleManager();
                }
            }
        }
        return instance;
    }

    private void handleError(Throwable throwable) {
        try {
            // Only a VungleException with code 9 triggers onInitFailed, with no handler and no
            // completion; other errors pass through unchanged. The instanceof test comes before
            // the cast.
            if (throwable instanceof VungleException && ((VungleException) throwable).getExceptionCode() == 9) {
                onInitFailed((Handler) null, (Runnable) null);
            }
        } catch (ClassCastException ex) {
            AdLog.d("AcbVungleManager", ex.getMessage());
            try {
                CrashReporter.getInstance().recordException(ex);
            } catch (Throwable unused) {
                // Ignore
            }
        }
    }


    /**
     * @see AdManager#loadAdFallback(String, AdAdapter)
     */
    @Override
    protected void loadAdFallback(String placementId, AdAdapter adp) {
    }

    /**
     * @see AdManager#showAdFallback(String, AdDisplayCallback)
     */
    @Override
    protected void showAdFallback(String placementId, AdDisplayCallback callback) {
    }

    @Override
    public void init(Application app, final Handler handler, final Runnable completion) {

        VungleInitializer.init(app, new Runnable() {
            @Override
            public void run() {
                // VungleInitializer sets its flag only on success, so this check separates success
                // from every failure path.
                if (VungleInitializer.isInitialized()) {
                    onInitialized(handler, completion);
                } else {
                    onInitFailed(handler, completion);
                }
            }
        }, handler);
    }

    /**
     * @see AdManager#loadAd(String, AdAdapter)
     */
    @Override
    protected void loadAd(final String placementId, AdAdapter adp) {
        AdConfig3 adRequest = ((BaseAdAdapter)adp).getConfig();
        // Without network access the load fails with error code 14 and Vungle is not asked to
        // load.
        if (!NetworkChecker.isAvailable(AppContext.getContext(), adRequest.getNetworkName())) {
            onLoadFailed(placementId, AdErrorFactory.create(14));
        } else {
            // Any exception from reportStart is recorded and swallowed, so the load still
            // proceeds.
            try {
                ((BaseAdAdapter)adp).reportStart();
            } catch (Throwable t) {
                try {
                    CrashReporter.getInstance().recordException(t);
                } catch (Throwable unused) {
                    // Ignore
                }
            }
            // Started before the asynchronous load; each callback ends it.
            final String traceId = AdTraceSession.start("adapter_request_async", "vendor", "VUNGLE");
            Vungle.loadAd(placementId, new LoadAdCallback() {
                @Override
                public void onAdLoad(String loadedId) {
                    AdTraceSession.end(traceId);
                    // Reports the requested placementId, not the id the SDK passes back.
                    onAdLoaded(placementId);
                }

                @Override
                public void onError(String failedId, Throwable throwable) {
                    AdTraceSession.end(traceId);
                    if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                        AdLog.w(this.getClass().getSimpleName(), throwable.getMessage());
                    }
                    // An initialization failure is marked before the load failure is reported.
                    handleError(throwable);
                    onLoadFailed(placementId, AdErrorFactory.create("Vungle", throwable.getMessage()));
                }
            });
        }
    }

    /**
     * @see AdManager#showAd(String, AdDisplayCallback)
     */
    @Override
    protected void showAd(final String placementId, final AdDisplayCallback callback) {
        // When Vungle cannot play the placement, only a warning is logged and no display callback
        // fires.
        if (Vungle.canPlayAd(placementId)) {
            AdConfig config = new AdConfig();
            // The callback is cast to AdClickEvent to read its mute flag, so any callback passed
            // here must also be an AdClickEvent.
            config.setMuted((((AdClickEvent) callback).isMuted()));
            config.setAutoRotate(true);
            Vungle.playAd(placementId, config, new PlayAdCallback() {
                @Override
                public void onAdStart(String placementId) {
                    AdLog.d("AcbVungleManager", "Vungle Ad Displayed");
                    onAdDisplayed(placementId);
                }

                @Override
                public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                    // Events fire in the order reward, click, close. Completed without a click
                    // gives reward and then close; a click without completion gives reward, click
                    // and close; neither gives only the close.
                    if (completed || isCTAClicked) {
                        AdLog.d("AcbVungleManager", "Vungle Ad onAdRewarded");
                        onRewarded(placementId);
                    }
                    if (isCTAClicked) {
                        AdLog.d("AcbVungleManager", "Vungle Ad Clicked");
                        onAdClicked(placementId);
                    }
                    AdLog.d("AcbVungleManager", "Vungle Ad closed");
                    onAdClosed(placementId);
                }

                @Override
                public void onError(String placementId, Throwable throwable) {
                    // A show failure is reported only when the throwable carries a non-empty
                    // message; handleError runs in every case.
                    if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                        AdLog.w("AcbVungleManager", throwable.getMessage());
                        onShowFailed(placementId, AdErrorFactory.create("Vungle", throwable.getMessage()));
                    }
                    handleError(throwable);
                }
            });
        } else {
            AdLog.w(this.getClass().getSimpleName(), "Vungle Adapter UnableToPlayAd");
        }
    }

}
