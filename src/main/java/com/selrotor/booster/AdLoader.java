/*
 * Base class that loads a requested number of ads for one placement and delivers them in batches
 * to a LoadListener. load is accepted once per instance, must be admitted by AdsManager2, and runs
 * on a Handler bound to the calling thread. Cached ads from the subclass's AdSource go out first,
 * then the source is started, and fillPending lets ads that reach the source later be handed over.
 * Errors pass through fillFromFallback, which may still deliver fake or standby ads. The remaining
 * count, the callback and the finished flag are shared by these paths; finish clears the callback
 * and all queued handler messages.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AdLoader {
    protected Context context;
    protected AdSource source;
    private int remaining;//剩余要加载的广告数量
    /**
     * Ads still owed by the source after the cached ones went out; set in load and lowered by
     * fillPending as the source supplies ads. Unlike remaining, it drops when ads are fetched, not
     * when they are delivered.
     */
    private volatile int pendingCount;

    public interface LoadListener {
        void onLoadSuccess(AdLoader adLoader, List<AdClickEvent> adClickEvents);

        void onLoadFailed(AdLoader adLoader, AdError2 adError);
    }

    private CopyOnWriteArrayList<AdClickEvent> loadedAds = new CopyOnWriteArrayList<>();
    protected LoadListener callback;
    protected String placementName;
    /**
     * 大于 0 时，到时以错误码 4 结束加载
     */
    private int retryDelayMs = 0;
    /**
     * -1 means no running measurement; it is set when the load starts and reset after each success
     * or reported failure, so a later report shows invalid_time.
     */
    private long loadStartTime = -1L;
    private boolean started; // 是否已经开始加载
    /**
     * Created on the first load on the calling thread, so every posted step, delivery and listener
     * call runs on that thread's Looper.
     */
    private Handler handler;
    private volatile boolean finished; // 是否已经停止，调用了 cancel，或者已经出发 callback

    public AdLoader(String placementName) {
        context = AppContext.get();
        this.placementName = placementName;
    }

    /**
     * Code 1 (null listener or count <= 0), code 2 (no source) and code 4 (the retryDelayMs
     * timeout) end the load at once; any other non-null error may still be covered in
     * fillFromFallback.
     */
    private boolean shouldRetry(AdError2 error) {
        return error != null && error.getCode() != 2
                && error.getCode() != 4
                && error.getCode() != 1;
    }

    /**
     * Final step of every load: after fillFromFallback the listener gets onLoadFailed with the
     * error that is left, or with null when the load ended without one, for example when all ads
     * were delivered or the fallback covered the gap. Only a non-null error is reported. Does
     * nothing once finished, so late timeouts and repeated errors are ignored.
     */
    private void handleLoadError(AdError2 error) {
        if (!finished) {
            if (callback != null) {
                AdError2 error2 = fillFromFallback(error);
                callback.onLoadFailed(this, error2);
                if (error2 != null) {
                    reportLoadFailed(error2);
                    loadStartTime = -1;
                }
            }
            finish();
        }
    }

    private void handleLoadSuccess(List<AdClickEvent> mAdClickEvents) {
        if (mAdClickEvents == null || mAdClickEvents.isEmpty()) return;
        // Ads that arrive after cancel or after the final callback go back to the source rather
        // than being dropped.
        if (callback == null || finished) { // 缓存剩下的广告
            getSource().returnAds(mAdClickEvents);
        } else { // 正常回调
            reportLoadSuccess(mAdClickEvents);
            loadStartTime = -1;
            // For example, remaining 3 and a batch of 2 leaves 1 still wanted.
            remaining -= mAdClickEvents.size();
            callback.onLoadSuccess(this, mAdClickEvents);
        }
    }

    private void reportLoadCancel() {
        Map<String, String> map = new HashMap<>();
        map.put("placement_name", placementName);
        AdAnalytics.logEvent("ad_load_cancel", map, remaining);
    }

    private void reportLoadStart(int count) {
        Map<String, String> properties = new HashMap<>();
        properties.put("placement_name", placementName);
        AdAnalytics.logEvent("ad_load", properties, count);
    }

    /**
     * Posted rather than called, so the error is handled on the loader's thread; finish removes it
     * if the load ends first. With the standby delay this acts as the timer that starts the
     * standby fill.
     */
    private void handleErrorAfter(final AdError2 error, long millis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleLoadError(error);
            }
        }, millis);
    }

    /*** 广告加载相关方法，部分方法需要做加载的 Adapter 子类去实现 ***/

    private void deliverAds(final List<AdClickEvent> mPendingAds) {
        // After each delivery on the loader's thread, a fully served request (remaining at or
        // below zero) ends the load with a null error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleLoadSuccess(mPendingAds);
                if (remaining <= 0) {
                    handleLoadError(null);
                }
            }
        });
    }

    /**
     * 加载失败，上报事件
     */
    private void reportLoadFailed(AdError2 error) {
        String elapsedTime;
        if (loadStartTime == -1L) {
            elapsedTime = "invalid_time";
        } else {
            elapsedTime = AdAnalytics.formatElapsedTime(System.currentTimeMillis() - loadStartTime);
        }
        Map<String, String> properties = new HashMap<>();
        properties.put("placement_name", placementName);
        properties.put("reason", AdErrorFactory.getReason(error));
        properties.put("elapsed_time", elapsedTime);
        AdAnalytics.logEvent("ad_load_failed", properties, remaining);
    }

    /**
     * Only a retryable error with ads still wanted is covered. Code 27 (raised in the all_fake
     * test mode) is replaced by remaining fake ads. A usable standby source then supplies up to
     * remaining ads and clears code 25 (the standby timer). The fake_when_no_fill test mode fills
     * whatever is still wanted with fakes and clears any error. Each step reads remaining after
     * the previous delivery, so remaining 3 with 2 standby ads leaves 1 fake. Returns the error
     * left for the listener, possibly null.
     */
    private AdError2 fillFromFallback(AdError2 error) {
        if (shouldRetry(error) && (remaining) > 0) {
            List<AdClickEvent> adClickEvents = new ArrayList<>();
            //recover, if test mode is FAKE_ALL_AD
            if (error.getCode() == 27) {
                for (int i = 0; i < remaining; ++i) {
                    adClickEvents.add(createAd());
                }
                handleLoadSuccess((adClickEvents));
                error = null;
            }

            // getSource is checked first because canUseStandby reads its config.
            if (getSource() != null && canUseStandby()) {
                adClickEvents = new ArrayList<>();
                adClickEvents.addAll(NativeAdManager2.getInstance().getStandbySource().fetchAds(remaining, this, placementName));
                handleLoadSuccess((adClickEvents));
                if (error != null && error.getCode() == 25) {
                    error = null;
                }
            }
            if (AdsManager2.getInstance().isTestModeValue("fake_when_no_fill")) {
                adClickEvents = new ArrayList<>();
                for (int i = 0; i < remaining; ++i) {
                    adClickEvents.add(createAd());
                }
                handleLoadSuccess((adClickEvents));
                error = null;
            }
        }

        return error;
    }

    private void reportLoadSuccess(List<AdClickEvent> mAdClickEvents) {
        String elapsedTime;
        if (loadStartTime == -1L) {
            elapsedTime = "invalid_time";
        } else {
            elapsedTime = AdAnalytics.formatElapsedTime(System.currentTimeMillis() - loadStartTime);
        }
        Map<String, String> properties = new HashMap<>();
        properties.put("placement_name", placementName);
        properties.put("elapsed_time", elapsedTime);
        AdAnalytics.logEvent("ad_load_success", properties, mAdClickEvents.size());
    }

    private boolean canUseStandby() {
        return getSource().getConfig().getStandbyConfig().isEnabled()
                && NativeAdManager2.getInstance().getStandbySource() != null;
    }

    /**
     * 结束任务：清空回调并移除待执行的消息
     */
    private void finish() {
        callback = null;
        finished = true;
        if (source != null) {
            source.removeLoader(this);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reports the source's deduplicate setting; false when there is no source.
     */
    boolean isReady() {
        return getSource() != null ? getSource().getConfig().isDeduplicateEnabled() : false;
    }

    protected abstract AdClickEvent createAd();

    void addLoadedAd(AdClickEvent ad) {
        loadedAds.add(ad);
    }

    protected abstract AdSource getSource();

    /**
     * Ignored after the first call and when AdsManager2 declines the task; the real work is
     * posted, so it runs after this call returns.
     */
    public void load(final int count, final LoadListener callback) {
        if (started) {
            return;
        }
        if (handler == null) {
            handler = new Handler();
        }

        if (!AdsManager2.getInstance().addLoadTask(this, count, callback)) {
            return;
        }
        started = true;
        this.remaining = count;
        this.callback = callback;

        handler.post(new Runnable() {
            @Override
            public void run() {
                String localItemName = AdTraceSession.begin("load");
                try {
                    reportLoadStart(count);
                    loadStartTime = System.currentTimeMillis();

                    if (retryDelayMs > 0) {
                        handleErrorAfter(AdErrorFactory.create(4), retryDelayMs);
                    }

                    // A null listener or a non-positive count throws AssertionError when debug
                    // logging is on, and otherwise fails with code 1.
                    if (AdLoader.this.callback == null || count <= 0) {
                        if (AdLog.isDebugEnabled()) {
                            String error = AdLoader.this.callback == null ? "listener is null" : "count <= 0";
                            AdLog.log("AcdAd-Test", error);
                            throw new AssertionError(error);
                        } else {
                            handleLoadError(AdErrorFactory.create(1));
                        }
                        return;
                    }

                    if (getSource() == null) {
                        handleLoadError(AdErrorFactory.create(2));
                        return;
                    }

                    // 广告一律不返回
                    if (AdsManager2.getInstance().isTestModeValue("all_no_fill")) {
                        handleLoadError(AdErrorFactory.create(26));
                        return;
                    }

                    // 广告一律返回回来，并且是假的
                    if (AdsManager2.getInstance().isTestModeValue("all_fake")) {
                        handleLoadError(AdErrorFactory.create(27));
                        return;
                    }

                    // 加载缓存中的广告
                    List<AdClickEvent> adClickEvents = getSource().fetchAds(count, AdLoader.this, placementName);

                    // 回调缓存中的广告
                    handleLoadSuccess(adClickEvents);

                    // If the cache covered everything, the load ends now with a null error.
                    // Otherwise the source loads the rest, and with a standby source, error 25 is
                    // scheduled after the standby delay so that fillFromFallback can serve the gap
                    // from standby.
                    if (remaining <= 0) {
                        handleLoadError(null);
                    } else {
                        pendingCount = remaining;
                        getSource().startLoading(context, AdLoader.this);
                        if (canUseStandby()) {
                            handleErrorAfter(AdErrorFactory.create(25),
                                    getSource().getConfig().getStandbyConfig().getDelayMillis());
                        }
                    }
                } finally {
                    AdTraceSession.end(localItemName);
                }
            }
        });
    }

    void handleError(AdError2 error) {
        handleErrorAfter(error, 0);
    }

    boolean containsAd(AdClickEvent ad) {
        return NetworkUtils3.containsAd(loadedAds, ad);
    }

    /**
     * Takes up to pendingCount ads from the source and queues them for delivery, returning how
     * many are still owed; 3 owed and 2 fetched returns 1. Delivery, and with it the change to
     * remaining, happens later on the loader's thread.
     */
    int fillPending() {
        List<AdClickEvent> adClickEvents = getSource().fetchAds(pendingCount, this, placementName);
        int left = pendingCount -= adClickEvents.size();
        if (adClickEvents.size() != 0) {
            deliverAds(adClickEvents);
        }
        return left;
    }

    /**
     * Reports a cancel only for a load still running, then finishes and withdraws the task from
     * AdsManager2; a repeated call reports nothing.
     */
    public void cancel() {
        if (!finished) {
            reportLoadCancel();
        }
        finish();
        AdsManager2.getInstance().removePendingLoad(this);
    }
}
