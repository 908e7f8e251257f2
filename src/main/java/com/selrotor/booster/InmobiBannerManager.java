/*
 * Keeps one InMobi banner per placement id inside a process-wide singleton manager. init runs the
 * InMobi SDK setup that is shared with the other InMobi managers and reports readiness through the
 * base class. loadAd builds a banner sized from the ad config, wires its listener to the
 * base-class load, display, click and dismiss hooks, stores it in the map and starts the request.
 * getBannerView later wraps the stored banner in an inflated layout, and destroyAd forgets it.
 * init must run first, because loadAd, getBannerView and dpToPx all use the application context it
 * saves.
 */
package com.selrotor.booster;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.HashMap;
import java.util.Map;

import net.vallara.ads.adadapter.InmobiBannerAdapter.InmobiBannerAdapter;

public class InmobiBannerManager extends AdManager {
    protected static String adType = "inmobiInterstitialAd";
    private static InmobiBannerManager instance = null;
    /**
     * Banners keyed by placement id. A later load for the same id replaces the earlier entry, and
     * destroyAd removes it.
     */
    private Map<String, InMobiBanner> banners = new HashMap<String, InMobiBanner>();
    /**
     * Application context saved by init; it stays null until init has run.
     */
    private Context context;
    /**
     * Trace session started just before the latest load() call. Load callbacks end whichever id is
     * stored at the moment they fire.
     */
    private String requestTraceId;

    public static InmobiBannerManager getInstance() {
        if (instance == null) {
            synchronized (InmobiBannerManager.class) {
                if (instance == null) {
                    instance = new InmobiBannerManager();
                }
            }
        }
        return instance;
    }

    private InmobiBannerManager() {

    }


    @Override
    protected void onAdReady(String placementId, AdAdapter adapter) {

    }


    @Override
    protected void destroyAd(String placementId, AdDisplayCallback callback) {
        // Once the entry is removed, getBannerView returns null for this id until a new load
        // stores another banner.
        banners.remove(placementId);
    }

    /**
     * Returns null when no banner is stored for the id, for example before any load or after
     * destroyAd. Otherwise a fresh copy of the item layout is inflated on each call, and the
     * caller receives its inner inmobi_ad_layout RelativeLayout rather than the inflated root.
     */
    public RelativeLayout getBannerView(String placementId) {
        InMobiBanner inMobiBanner = banners.get(placementId);
        RelativeLayout inmobiadLayout = null;
        if (inMobiBanner != null) {
            ViewGroup layoutBanner = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_inmobi_ad, null);
            inmobiadLayout = (RelativeLayout) layoutBanner.findViewById(R.id.inmobi_ad_layout);
            // Android allows a view only one parent, so this expects the stored banner not to be
            // attached to another layout yet.
            inmobiadLayout.addView(inMobiBanner);
        }
        return inmobiadLayout;
    }

    @Override
    protected void init(final Application application, final Handler workerHandler, final Runnable initCompleteCB) {
        context = application.getApplicationContext();
        // InmobiCommon runs this callback whether or not setup succeeded, so the shared flag
        // decides between onSdkReady and onSdkFailed.
        InmobiCommon.initialize(application, new Runnable() {
            @Override
            public void run() {
                if (InmobiCommon.isInitialized()) {
                    onSdkReady(workerHandler, initCompleteCB);
                } else {
                    onSdkFailed(workerHandler, initCompleteCB);
                }
            }
        }, workerHandler);
    }

    @Override
    protected void loadAd(final String placementId, AdAdapter adapter) {
        // The network policy comes from the adapter's config. When the check fails, the load ends
        // at once with error code 14 and no banner is created.
        AdConfig3 config = ((InmobiBannerAdapter) adapter).N_();
        if (!NetworkChecker.isNetworkAvailable(AppContext.getContext(), config.getNetworkPolicy())) {
            onLoadFailed(placementId, AdErrorFactory.fromCode(14));
            return;
        }

        try {
            // Placement ids are numeric strings. They are trimmed before parseLong, so " 123 "
            // works, while a non-number throws and is reported by the catch below as a vendor load
            // failure.
            InMobiBanner inMobiBanner = new InMobiBanner(context, Long.parseLong(placementId.trim()));
            applyLayout(inMobiBanner, adapter);
            inMobiBanner.setListener(new InMobiBanner.BannerAdListener() {

                @Override
                public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                    AdLog.debug("AcbInmobiBannerManager", "=onAdInteraction");
                }

                @Override
                public void onAdDisplayed(InMobiBanner inMobiBanner) {
                    AdLog.debug("AcbInmobiBannerManager", "=onAdDisplayed");
                    // The outer class must be named here, because the listener's own onAdDisplayed
                    // method would otherwise hide the manager's method of the same name.
                    InmobiBannerManager.this.onAdDisplayed(placementId);
                }

                @Override
                public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                    AdLog.debug("AcbInmobiBannerManager", "=onAdRewardActionCompleted");
                }

                @Override
                public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                    AdTraceSession.end(requestTraceId);
                    AdLog.debug("AcbInmobiBannerManager", "=onAdLoadSucceeded");
                    onAdLoaded(placementId);
                }

                @Override
                public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
                    AdTraceSession.end(requestTraceId);
                    AdLog.debug("AcbInmobiBannerManager", "=onAdLoadFailed +" + status.getMessage());
                    AdError2 adError = AdErrorFactory.fromVendor("InmobiBanner", status.getMessage());
                    onLoadFailed(placementId, adError);
                }

                @Override
                public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                    AdLog.debug("AcbInmobiBannerManager", "=onAdDisplayed");
                    // The SDK's interaction event is reported to the base class as a click.
                    onAdClicked(placementId);
                }

                @Override
                public void onAdDismissed(InMobiBanner inMobiBanner) {
                    AdLog.debug("AcbInmobiBannerManager", "=onAdDismissed");
                    InmobiBannerManager.this.onAdDismissed(placementId);
                }
            });
            // The banner is stored before load() starts, so getBannerView can reach it once
            // onAdLoaded fires for this id.
            banners.put(placementId, inMobiBanner);

            // With auto refresh off, each banner keeps the ad it loaded; new content needs another
            // loadAd.
            inMobiBanner.setEnableAutoRefresh(false);
            // A failure in reportStart is only logged, and the load goes ahead regardless.
            try {
                ((BaseAdAdapter) adapter).reportStart();
            } catch (Throwable thr) {
                try {
                    CrashReporter.getInstance().logException(thr);
                } catch (Throwable ex) {
                }
            }
            // The trace begins right before load(), so it covers the asynchronous request until
            // onAdLoadSucceeded or onAdLoadFailed ends it.
            requestTraceId = AdTraceSession.begin("adapter_request_async", "vendor", "INMOBIBANNER");
            inMobiBanner.load();
        } catch (Throwable e) {
            AdError2 adError = AdErrorFactory.fromVendor("InmobiBanner", e.getMessage());
            onLoadFailed(placementId, adError);
        }
    }

    /**
     * Gives the banner a fixed pixel size taken from the config's dp size, aligned to the bottom
     * and centred horizontally in a RelativeLayout parent. For example, 320x50 dp at density 2.0
     * becomes 640x100 px.
     */
    private void applyLayout(InMobiBanner bannerView, AdAdapter adapter) {
        InmobiBannerAdapter inmobiAdapter = (InmobiBannerAdapter) adapter;

        AdConfig3 config = inmobiAdapter.N_();
        int w = dpToPx(config.getSize().getWidth());
        int h = dpToPx(config.getSize().getHeight());

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(w, h);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerView.setLayoutParams(layoutParams);
    }

    /**
     * Empty because a banner appears once the view from getBannerView is added to the screen, so
     * there is no separate show step.
     */
    @Override
    protected void showAd(String placementId, AdDisplayCallback callback) {

    }

    /**
     * Multiplies by the screen density and rounds to the nearest pixel. For example, 50 dp at
     * density 1.5 gives 75 px, and 25 dp gives 37.5, which rounds to 38.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.density));
        return px;
    }

}
