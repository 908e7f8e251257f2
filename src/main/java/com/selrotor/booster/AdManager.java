package com.selrotor.booster;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the managers that share one ad network SDK between its adapters. The SDK is started once;
 * adapters ask for an ad under a key (usually the network's placement id) and hear the result; the
 * ad objects register for the display events of their key while they are shown.
 *
 * A subclass does the network calls in its hooks (start the SDK, load, show, forget an ad) and
 * reports what the SDK tells it through the on... methods. The subclasses were written against
 * several names for these; each name is here, and the hooks chain so that whichever name a subclass
 * overrides is the one called.
 */
public abstract class AdManager {

    /** An adapter waiting for an ad of the network. */
    public interface AdAdapter {
        AdConfig3 getConfig();

        /** The ad object for a loaded ad of this adapter's config. */
        AdDisplayCallback createDisplayCallback(AdConfig3 config);

        void deliverResults(List<AdClickEvent> ads);

        void deliverError(AdError2 error);
    }

    /**
     * An ad object hearing the display events of its ad. Each event has the names the ad classes
     * use; the first name of each chain is called and passes the event down the chain, so an ad
     * overrides the one name it uses.
     */
    public interface AdDisplayCallback {
        default void onAdDisplayed() {
            onAdShown();
        }

        default void onAdShown() {
            onDisplay();
        }

        default void onDisplay() {
            onOpen();
        }

        default void onOpen() {
            onAdImpressed();
        }

        default void onAdImpressed() {
        }

        default void onAdClicked() {
            onAdClick();
        }

        default void onAdClick() {
        }

        default void onAdClosed() {
            onAdDismissed();
        }

        default void onAdDismissed() {
            onAdClose();
        }

        default void onAdClose() {
        }

        default void onAdDisplayFailed(AdError2 error) {
            onAdFailed(error);
        }

        default void onAdFailed(AdError2 error) {
            onAdError(error);
        }

        default void onAdError(AdError2 error) {
            onError(error);
        }

        default void onError(AdError2 error) {
            onLoadFailed(error);
        }

        default void onLoadFailed(AdError2 error) {
        }

        default void onRewarded() {
            onAdRewarded();
        }

        default void onAdRewarded() {
            onAdReward();
        }

        default void onAdReward() {
            onReward();
        }

        default void onReward() {
        }

        default void onAdLeftApp() {
        }

        default void onAdSkipped() {
        }
    }

    private static final int STATE_NONE = 0;
    private static final int STATE_STARTING = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_FAILED = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private int state = STATE_NONE;
    private final List<Runnable> initWaiters = new ArrayList<>();
    private final Map<String, List<AdAdapter>> loading = new HashMap<>();
    private final Map<String, List<AdDisplayCallback>> showing = new HashMap<>();

    // ---------------------------------------------------------------- starting the SDK

    /**
     * Starts the SDK once. done runs on callbackHandler when the start has ended, well or not;
     * isSdkReady() tells which. A failed start is tried again by the next call.
     */
    public void init(Application application, Handler workerHandler, final Handler callbackHandler, final Runnable done) {
        boolean start;
        synchronized (lock) {
            if (state == STATE_READY) {
                post(callbackHandler, done);
                return;
            }
            initWaiters.add(new Runnable() {
                @Override
                public void run() {
                    post(callbackHandler, done);
                }
            });
            start = state != STATE_STARTING;
            state = STATE_STARTING;
        }
        if (start) {
            init(application, workerHandler, new Runnable() {
                @Override
                public void run() {
                    List<Runnable> waiters;
                    synchronized (lock) {
                        waiters = new ArrayList<>(initWaiters);
                        initWaiters.clear();
                    }
                    for (Runnable waiter : waiters) {
                        waiter.run();
                    }
                }
            });
        }
    }

    public void initialize(Application application, Handler workerHandler, Handler callbackHandler, Runnable done) {
        init(application, workerHandler, callbackHandler, done);
    }

    /** Hook: start the SDK and then call onSdkReady or onSdkFailed with the given handler and runnable. */
    protected void init(Application application, Handler workerHandler, Runnable done) {
        initialize(application, workerHandler, done);
    }

    protected void initialize(Application application, Handler workerHandler, Runnable done) {
        initSdk(application, workerHandler, done);
    }

    protected void initSdk(Application application, Handler workerHandler, Runnable done) {
        onSdkReady(workerHandler, done);
    }

    protected void onSdkReady(Handler handler, Runnable done) {
        synchronized (lock) {
            state = STATE_READY;
        }
        if (done != null) {
            done.run();
        }
    }

    protected void onSdkFailed(Handler handler, Runnable done) {
        synchronized (lock) {
            state = STATE_FAILED;
        }
        if (done != null) {
            done.run();
        }
    }

    protected void initAdapter(Handler handler, Runnable done) {
        onSdkReady(handler, done);
    }

    protected void onInitialized(Handler handler, Runnable done) {
        onSdkReady(handler, done);
    }

    protected void onInitSucceeded(Handler handler, Runnable done) {
        onSdkReady(handler, done);
    }

    protected void onInitFailed(Handler handler, Runnable done) {
        onSdkFailed(handler, done);
    }

    protected void notifyInitSuccess(Handler handler, Runnable done) {
        onSdkReady(handler, done);
    }

    protected void notifyInitFailed(Handler handler, Runnable done) {
        onSdkFailed(handler, done);
    }

    public boolean isSdkReady() {
        synchronized (lock) {
            return state == STATE_READY;
        }
    }

    public boolean isReady() {
        return isSdkReady();
    }

    public boolean isInitialized() {
        return isSdkReady();
    }

    // ---------------------------------------------------------------- loading

    /**
     * Asks for an ad under key for the adapter. Adapters asking for the same key while a load runs
     * wait for that load and all hear its outcome.
     */
    public void load(String key, AdAdapter adapter) {
        if (!isSdkReady()) {
            adapter.deliverError(AdErrorFactory.create(22));
            return;
        }
        boolean start;
        synchronized (lock) {
            List<AdAdapter> waiting = loading.get(key);
            if (waiting == null) {
                waiting = new ArrayList<>();
                loading.put(key, waiting);
            }
            if (waiting.contains(adapter)) {
                return;
            }
            waiting.add(adapter);
            start = waiting.size() == 1;
        }
        if (start) {
            loadAd(key, adapter);
        }
    }

    public void requestAd(String key, AdAdapter adapter) {
        load(key, adapter);
    }

    /** The adapter no longer waits for key, for example because its load was cancelled. */
    public void release(String key, AdAdapter adapter) {
        boolean removed;
        synchronized (lock) {
            List<AdAdapter> waiting = loading.get(key);
            removed = waiting != null && waiting.remove(adapter);
            if (waiting != null && waiting.isEmpty()) {
                loading.remove(key);
            }
        }
        if (removed) {
            onLoadCanceled(key, adapter);
        }
    }

    public void cancelRequest(String key, AdAdapter adapter) {
        release(key, adapter);
    }

    public void removeListener(String key, AdAdapter adapter) {
        release(key, adapter);
    }

    /** Hook: ask the SDK for an ad under key, then report onAdLoaded or onLoadFailed. */
    protected abstract void loadAd(String key, AdAdapter adapter);

    /** Hook: a waiting adapter left before its ad came; the chain ends in nothing to do. */
    protected void onLoadCanceled(String key, AdAdapter adapter) {
        cancelLoad(key, adapter);
    }

    protected void cancelLoad(String key, AdAdapter adapter) {
        onAdReady(key, adapter);
    }

    protected void onAdReady(String key, AdAdapter adapter) {
        onAdLoadSuccess(key, adapter);
    }

    protected void onAdLoadSuccess(String key, AdAdapter adapter) {
        loadAdFallback(key, adapter);
    }

    protected void loadAdFallback(String key, AdAdapter adapter) {
    }

    /** Every adapter waiting for key gets its own ad object of the loaded ad. */
    protected void onAdLoaded(String key) {
        for (AdAdapter adapter : takeWaiting(key)) {
            AdDisplayCallback ad = adapter.createDisplayCallback(adapter.getConfig());
            if (ad instanceof AdClickEvent) {
                List<AdClickEvent> ads = new ArrayList<>();
                ads.add((AdClickEvent) ad);
                adapter.deliverResults(ads);
            } else {
                adapter.deliverError(AdErrorFactory.create(20));
            }
        }
    }

    protected void onLoadSuccess(String key) {
        onAdLoaded(key);
    }

    protected void notifyLoaded(String key) {
        onAdLoaded(key);
    }

    protected void onLoadFailed(String key, AdError2 error) {
        for (AdAdapter adapter : takeWaiting(key)) {
            adapter.deliverError(error);
        }
    }

    protected void onAdLoadFailed(String key, AdError2 error) {
        onLoadFailed(key, error);
    }

    protected void notifyLoadFailed(String key, AdError2 error) {
        onLoadFailed(key, error);
    }

    /** A failure that ends both a running load and a running show of key. */
    protected void onAdError(String key, AdError2 error) {
        onLoadFailed(key, error);
        onDisplayFailed(key, error);
    }

    private List<AdAdapter> takeWaiting(String key) {
        synchronized (lock) {
            List<AdAdapter> waiting = loading.remove(key);
            return waiting != null ? waiting : new ArrayList<AdAdapter>();
        }
    }

    // ---------------------------------------------------------------- showing

    /** The ad starts hearing the display events of key, and the SDK is asked to show it. */
    public void registerCallback(String key, AdDisplayCallback callback) {
        synchronized (lock) {
            List<AdDisplayCallback> callbacks = showing.get(key);
            if (callbacks == null) {
                callbacks = new ArrayList<>();
                showing.put(key, callbacks);
            }
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
        showAd(key, callback);
    }

    public void registerDisplayCallback(String key, AdDisplayCallback callback) {
        registerCallback(key, callback);
    }

    public void requestShow(String key, AdDisplayCallback callback) {
        registerCallback(key, callback);
    }

    /** The ad was released: it hears no more events and the SDK may drop it. */
    public void unregisterCallback(String key, AdDisplayCallback callback) {
        boolean removed;
        synchronized (lock) {
            List<AdDisplayCallback> callbacks = showing.get(key);
            removed = callbacks != null && callbacks.remove(callback);
            if (callbacks != null && callbacks.isEmpty()) {
                showing.remove(key);
            }
        }
        if (removed) {
            destroyAd(key, callback);
        }
    }

    public void unregisterDisplayCallback(String key, AdDisplayCallback callback) {
        unregisterCallback(key, callback);
    }

    public void removeDisplayCallback(String key, AdDisplayCallback callback) {
        unregisterCallback(key, callback);
    }

    public void requestRelease(String key, AdDisplayCallback callback) {
        unregisterCallback(key, callback);
    }

    public void removeAd(String key, AdDisplayCallback callback) {
        unregisterCallback(key, callback);
    }

    /** Hook: show the loaded ad of key. */
    protected abstract void showAd(String key, AdDisplayCallback callback);

    /** Hook: the ad of key was released; the chain ends in nothing to do. */
    protected void destroyAd(String key, AdDisplayCallback callback) {
        dismissAd(key, callback);
    }

    protected void dismissAd(String key, AdDisplayCallback callback) {
        releaseAd(key, callback);
    }

    protected void releaseAd(String key, AdDisplayCallback callback) {
        onAdShowSuccess(key, callback);
    }

    protected void onAdShowSuccess(String key, AdDisplayCallback callback) {
        showAdFallback(key, callback);
    }

    protected void showAdFallback(String key, AdDisplayCallback callback) {
    }

    private List<AdDisplayCallback> shown(String key) {
        synchronized (lock) {
            List<AdDisplayCallback> callbacks = showing.get(key);
            return callbacks != null ? new ArrayList<>(callbacks) : new ArrayList<AdDisplayCallback>();
        }
    }

    protected void onAdDisplayed(String key) {
        for (AdDisplayCallback callback : shown(key)) {
            callback.onAdDisplayed();
        }
    }

    protected void handleDisplay(String key) {
        onAdDisplayed(key);
    }

    protected void notifyShown(String key) {
        onAdDisplayed(key);
    }

    protected void notifyClicked(String key) {
        onAdClicked(key);
    }

    protected void notifyRewarded(String key) {
        onRewarded(key);
    }

    protected void onAdClicked(String key) {
        for (AdDisplayCallback callback : shown(key)) {
            callback.onAdClicked();
        }
    }

    protected void handleClick(String key) {
        onAdClicked(key);
    }

    protected void onAdDismissed(String key) {
        for (AdDisplayCallback callback : shown(key)) {
            callback.onAdClosed();
        }
    }

    protected void onAdClosed(String key) {
        onAdDismissed(key);
    }

    protected void handleClose(String key) {
        onAdDismissed(key);
    }

    protected void notifyClosed(String key) {
        onAdDismissed(key);
    }

    protected void onRewarded(String key) {
        for (AdDisplayCallback callback : shown(key)) {
            callback.onRewarded();
        }
    }

    protected void onAdRewarded(String key) {
        onRewarded(key);
    }

    protected void onDisplayFailed(String key, AdError2 error) {
        for (AdDisplayCallback callback : shown(key)) {
            callback.onAdDisplayFailed(error);
        }
    }

    protected void onShowFailed(String key, AdError2 error) {
        onDisplayFailed(key, error);
    }

    protected void onAdShowFailed(String key, AdError2 error) {
        onDisplayFailed(key, error);
    }

    protected void notifyShowFailed(String key, AdError2 error) {
        onDisplayFailed(key, error);
    }

    private void post(Handler handler, Runnable runnable) {
        if (runnable != null) {
            (handler != null ? handler : mainHandler).post(runnable);
        }
    }
}
