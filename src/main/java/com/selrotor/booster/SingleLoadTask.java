/*
 * AdTask that loads ads for one placement config through an AdAdapter, creating the adapter from
 * the config when it is not given one. onStart may first wait a debug delay, then loadAds wires
 * the adapter's result into onSuccess or onFailure and stores the ads for getLoadedAds. A missing
 * adapter fails with code 11 through a CountdownTimer, and an exception from load fails with code
 * 9. cancel cleans up both the adapter and that timer.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.Map;

public class SingleLoadTask extends AdTask {
    // 调试模式下开始加载前的延时，小于等于 0 时不延时
    private static int delayMillis = -1;
    private final AdConfig3 placement;
    private final Context context;
    protected List<AdClickEvent> loadedAds;
    private AdAdapter adapter;
    private CountdownTimer adapterTask;
    private String placementName;

    public SingleLoadTask(Context context, AdConfig3 placement, String waterFallId) {
        this.placement = placement;
        this.context = context;
        // The adapter constructor leaves this null, so such tasks pass a null waterfall id to the
        // adapter.
        this.placementName = waterFallId;
    }

    public SingleLoadTask(AdAdapter adapter) {
        this.adapter = adapter;
        this.placement = adapter.getConfig();
        this.context = adapter.getContext();
    }

    @Override
    public void cancel() {
        super.cancel();
        if (adapter != null) {
            // cleanUp is called only for an adapter still loading, since a finished one is cleared
            // in its callback.
            adapter.cleanUp();
            adapter = null;
        }

        if (adapterTask != null) {
            adapterTask.cancel();
            adapterTask = null;
        }
    }

    @Override
    protected void onStart() {
        AdLog.info("[SingleLoadTask:onStart]  " + placement.getDisplayName());

        if (AdLog.isDebugEnabled() && delayMillis > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed start may fire after cancel, so the state is checked first.
                    if (SingleLoadTask.this.getState() != TaskState.CANCELED) {
                        loadAds();
                    }
                }
            }, delayMillis);
        } else {
            loadAds();
        }
    }

    public List<AdClickEvent> getLoadedAds() {
        return loadedAds;
    }

    protected void loadAds() {
        if (adapter == null) {
            adapter = AdAdapter.create(context, placement);
        }
        if (adapter == null) {
            // Created once, so repeated loadAds calls do not queue a second failure.
            if (adapterTask == null) {
                adapterTask = new CountdownTimer();
                adapterTask.start(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> props = AdAnalytics.buildParams(placement);
                        props.put("reason", "create_adapter_failed");
                        AdAnalytics.logEvent("adapter_failed", props, placement.getEventValue());

                        AdError2 error = AdErrorFactory.create(11);
                        AdLog.info("[SingleLoadTask:onStop]  " + placement.getDisplayName() + ", failed:  " + error);
                        onFailure(AdErrorFactory.create(11));
                    }
                });
            }
        } else {
            adapter.setWaterfallId(placementName);
            adapter.setListener(new AdAdapter.LoadCallback() {
                @Override
                public void onResult(AdAdapter adapter, List<AdClickEvent> ads, AdError2 error) {
                    if (ads != null && ads.size() > 0) {
                        AdLog.info("[SingleLoadTask:onStop]  " + placement.getDisplayName() + ") loaded " + ads.size() + " ads");
                    } else {
                        AdLog.info("[SingleLoadTask:onStop]  " + placement.getDisplayName() + ", failed:  " + error);
                    }

                    // The error decides the outcome: ads that come with an error are not kept.
                    if (error != null) {
                        onFailure(error);
                    } else {
                        // Stored before onSuccess, so anything it triggers already sees them
                        // through getLoadedAds.
                        loadedAds = ads;
                        onSuccess();
                    }
                    // Cleared after either outcome, so a later cancel does not clean up an adapter
                    // that has already finished.
                    SingleLoadTask.this.adapter = null;
                }
            });

            // The trace section is closed in finally, whether load returns or throws.
            TraceUtils.begin("Trace#2" + getClass().getSimpleName());
            try {
                // An exception from load goes to the crash reporter and, unless the adapter has
                // already delivered, is reported through onFailure.
                adapter.load();
            } catch (Exception e) {
                try {
                    CrashReporter.getInstance().logException(e);
                } catch (Throwable t) {
                }
                if (adapter != null) {
                    adapter.cleanUp();
                    adapter = null;
                    onFailure(AdErrorFactory.create(9));
                }
            } finally {
                TraceUtils.end();
            }
        }
    }
}
