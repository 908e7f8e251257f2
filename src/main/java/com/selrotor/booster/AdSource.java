package com.selrotor.booster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ads of one placement: a cache of loaded ads and the waterfall that fills it.
 *
 * The waterfall asks the placement's vendor entries for ads, best price first, one entry at a
 * time, until the loaders waiting on this placement and the cache target are served or every entry
 * has been tried. Entries that bid (bidding in their config) are asked for their bid first; a bid
 * replaces the entry's configured price, and an entry that does not bid drops out of this round.
 * An entry that fails failLimit times in a row is paused for pauseMinutes; one with a loadInterval
 * is not asked again sooner than that.
 *
 * Loaded ads wait in the cache, best price first, until they are fetched or their entry's lifetime
 * (expireTime) has passed; expired ads are released. All the waterfall's work runs on the main
 * thread; fetching from the cache may happen on any thread.
 */
public class AdSource {

    /** The settings of a placement, read from its config map. */
    public static class PlacementConfig {
        private final String name;
        private final AdType adType;
        private final List<AdConfig3> entries = new ArrayList<>();
        private final StandbyConfig standbyConfig;
        private final boolean deduplicate;
        private final int cacheSize;

        @SuppressWarnings("unchecked")
        public PlacementConfig(String name, AdType adType, Map<String, Object> map) {
            this.name = name;
            this.adType = adType;
            List<Object> waterfall = MapUtils.getList(map, "waterfall");
            if (waterfall != null) {
                for (Object entry : waterfall) {
                    if (entry instanceof Map) {
                        entries.add(AdConfig3.fromMap((Map<String, Object>) entry, name, adType));
                    }
                }
            }
            this.standbyConfig = new StandbyConfig(MapUtils.getMap(map, "standby"));
            Object dedupe = map.get("deduplicate");
            this.deduplicate = dedupe instanceof Boolean && (Boolean) dedupe;
            Object size = map.get("cacheSize");
            this.cacheSize = size instanceof Number ? Math.max(0, ((Number) size).intValue()) : 1;
        }

        public String getName() {
            return name;
        }

        public AdType getAdType() {
            return adType;
        }

        public List<AdConfig3> getEntries() {
            return entries;
        }

        public StandbyConfig getStandbyConfig() {
            return standbyConfig;
        }

        /** Whether one loader may not get the same ad twice (from this and the standby source). */
        public boolean isDeduplicateEnabled() {
            return deduplicate;
        }

        /** How many ads preloading keeps in the cache. */
        public int getCacheSize() {
            return cacheSize;
        }
    }

    /** Whether, and how soon, a load short of ads takes the rest from the standby placement. */
    public static class StandbyConfig {
        private final boolean enabled;
        private final long delayMillis;

        StandbyConfig(Map<String, Object> map) {
            Object enabled = map != null ? map.get("enabled") : null;
            Object delay = map != null ? map.get("delay") : null;
            this.enabled = enabled instanceof Boolean && (Boolean) enabled;
            this.delayMillis = delay instanceof Number ? ((Number) delay).longValue() : 3000L;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public long getDelayMillis() {
            return delayMillis;
        }
    }

    /** Failures and timing of one vendor entry, kept across rounds. */
    private static class EntryState {
        int failures;
        long pausedUntil;
        long lastRequest = -1;
    }

    /** A vendor entry of the current round, with its price: configured, or its bid. */
    private static class Candidate {
        final AdConfig3 config;
        AdAdapter adapter;
        double price;

        Candidate(AdConfig3 config) {
            this.config = config;
            this.price = config.getPrice();
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile PlacementConfig config;
    private final List<AdClickEvent> cache = new ArrayList<>();
    private final List<AdLoader> waiting = new ArrayList<>();
    private final Map<AdConfig3, EntryState> entryStates = new HashMap<>();
    private int preloadTarget;
    private boolean running;
    private List<Candidate> round;
    private int roundIndex;
    private AdError2 lastError;
    private SingleAdLoader current;

    public AdSource(Context context, PlacementConfig config) {
        this.context = context;
        this.config = config;
    }

    public PlacementConfig getConfig() {
        return config;
    }

    void setConfig(PlacementConfig config) {
        this.config = config;
        synchronized (entryStates) {
            entryStates.clear();
        }
    }

    // ---------------------------------------------------------------- the cache

    public List<AdClickEvent> fetchAds(int count, AdLoader loader, String placementName) {
        return fetchAdsWithCache(count, loader, placementName, true);
    }

    /**
     * Takes up to count ads out of the cache, best price first. With deduplication, an ad the
     * loader already has is left for others. Without useCache nothing is taken.
     */
    public synchronized List<AdClickEvent> fetchAdsWithCache(int count, AdLoader loader, String placementName, boolean useCache) {
        List<AdClickEvent> result = new ArrayList<>();
        removeExpired();
        if (!useCache) {
            return result;
        }
        boolean dedupe = config.isDeduplicateEnabled() && loader != null;
        Iterator<AdClickEvent> it = cache.iterator();
        while (it.hasNext() && result.size() < count) {
            AdClickEvent ad = it.next();
            if (dedupe && loader.containsAd(ad)) {
                continue;
            }
            it.remove();
            result.add(ad);
            if (loader != null) {
                loader.addLoadedAd(ad);
            }
        }
        if (result.size() > 0) {
            AdLog.d("AdSource", config.getName() + ": " + result.size() + " ads from cache, " + cache.size() + " left");
            if (preloadTarget > 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        runWaterfall();
                    }
                });
            }
        }
        return result;
    }

    /** Ads fetched but not used come back to the cache, unless they expired meanwhile. */
    public synchronized void returnAds(List<AdClickEvent> ads) {
        if (ads == null) {
            return;
        }
        for (AdClickEvent ad : ads) {
            if (ad != null && !ad.isInvalidated() && !cache.contains(ad)) {
                cache.add(ad);
            }
        }
        sortCache();
    }

    public synchronized int getCachedCount() {
        removeExpired();
        return cache.size();
    }

    private void addToCache(List<AdClickEvent> ads) {
        synchronized (this) {
            for (AdClickEvent ad : ads) {
                if (ad != null) {
                    cache.add(ad);
                }
            }
            sortCache();
        }
    }

    private void sortCache() {
        Collections.sort(cache, new Comparator<AdClickEvent>() {
            @Override
            public int compare(AdClickEvent a, AdClickEvent b) {
                return Float.compare(b.getEcpm(), a.getEcpm());
            }
        });
    }

    private void removeExpired() {
        Iterator<AdClickEvent> it = cache.iterator();
        while (it.hasNext()) {
            AdClickEvent ad = it.next();
            if (ad.isInvalidated()) {
                it.remove();
                ad.release();
            }
        }
    }

    /** Drops every cached ad and stops the waterfall, for a placement that is switched off. */
    void clear() {
        List<AdClickEvent> dropped;
        synchronized (this) {
            dropped = new ArrayList<>(cache);
            cache.clear();
            preloadTarget = 0;
        }
        for (AdClickEvent ad : dropped) {
            ad.release();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.stop();
                    current = null;
                }
                finishRound();
            }
        });
    }

    // ---------------------------------------------------------------- loading

    /** The loader waits here for ads until it has enough or the waterfall has run dry. */
    public void startLoading(Context context, final AdLoader loader) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (waiting) {
                    if (!waiting.contains(loader)) {
                        waiting.add(loader);
                    }
                }
                runWaterfall();
            }
        });
    }

    public void removeLoader(AdLoader loader) {
        synchronized (waiting) {
            waiting.remove(loader);
        }
    }

    /** Keeps count ads in the cache from now on, loading what is missing. */
    public void preload(Context context, final int count) {
        post(new Runnable() {
            @Override
            public void run() {
                preloadTarget = Math.max(preloadTarget, count);
                runWaterfall();
            }
        });
    }

    private boolean needsAds() {
        synchronized (waiting) {
            if (!waiting.isEmpty()) {
                return true;
            }
        }
        return getCachedCount() < preloadTarget;
    }

    private void runWaterfall() {
        if (running || !needsAds()) {
            return;
        }
        running = true;
        lastError = null;
        round = new ArrayList<>();
        long now = SystemClock.elapsedRealtime();
        for (AdConfig3 entry : config.getEntries()) {
            if (isAvailable(entry, now)) {
                round.add(new Candidate(entry));
            }
        }
        if (round.isEmpty()) {
            lastError = AdErrorFactory.create(2, "No vendor of " + config.getName() + " can load now");
            finishRound();
            return;
        }
        collectBids();
    }

    private boolean isAvailable(AdConfig3 entry, long now) {
        EntryState state = stateOf(entry);
        if (state.pausedUntil > now) {
            return false;
        }
        int interval = entry.getLoadIntervalSeconds();
        return interval <= 0 || state.lastRequest < 0 || now - state.lastRequest >= interval * 1000L;
    }

    private EntryState stateOf(AdConfig3 entry) {
        synchronized (entryStates) {
            EntryState state = entryStates.get(entry);
            if (state == null) {
                state = new EntryState();
                entryStates.put(entry, state);
            }
            return state;
        }
    }

    /** Bidding entries bid first; the round goes on when every bid is in or the time is up. */
    private void collectBids() {
        final List<Candidate> bidders = new ArrayList<>();
        for (Candidate candidate : round) {
            if (candidate.config.isBiddingEnabled()) {
                AdAdapter adapter = AdAdapter.create(context, candidate.config);
                if (adapter instanceof BaseAdAdapter && adapter instanceof BidPriceProvider) {
                    candidate.adapter = adapter;
                    bidders.add(candidate);
                } else {
                    candidate.price = -1;
                }
            }
        }
        if (bidders.isEmpty()) {
            startRound();
            return;
        }
        final int[] pending = {bidders.size()};
        final boolean[] done = {false};
        final List<Candidate> bidding = round;
        final Runnable proceed = new Runnable() {
            @Override
            public void run() {
                // A clear ends the round while its bids are out; a later round is another list.
                if (!done[0] && round == bidding) {
                    done[0] = true;
                    startRound();
                }
            }
        };
        for (final Candidate candidate : bidders) {
            BaseAdAdapter adapter = (BaseAdAdapter) candidate.adapter;
            candidate.price = -1;
            adapter.addListener(new AdLoadListener2() {
                @Override
                public void onBidSuccess(AdAdapter adapter, final double price) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            candidate.price = price;
                            if (--pending[0] == 0) {
                                proceed.run();
                            }
                        }
                    });
                }

                @Override
                public void onBidFailed(AdAdapter adapter, final AdError2 error) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            AdLog.d("AdSource", candidate.config.getDisplayName() + " did not bid: " + error);
                            if (--pending[0] == 0) {
                                proceed.run();
                            }
                        }
                    });
                }
            });
            adapter.startBidding();
        }
        mainHandler.postDelayed(proceed, bidTimeoutMillis());
    }

    private long bidTimeoutMillis() {
        return ConfigReader.getInt(5000, "adAdapter", "bidTimeOut");
    }

    private void startRound() {
        List<Candidate> ordered = new ArrayList<>();
        for (Candidate candidate : round) {
            if (candidate.price >= 0) {
                ordered.add(candidate);
            } else if (candidate.adapter != null) {
                candidate.adapter.cleanUp();
            }
        }
        Collections.sort(ordered, new Comparator<Candidate>() {
            @Override
            public int compare(Candidate a, Candidate b) {
                return Double.compare(b.price, a.price);
            }
        });
        round = ordered;
        roundIndex = 0;
        loadNext();
    }

    private void loadNext() {
        if (!needsAds() || round == null || roundIndex >= round.size()) {
            finishRound();
            return;
        }
        final Candidate candidate = round.get(roundIndex++);
        final EntryState state = stateOf(candidate.config);
        state.lastRequest = SystemClock.elapsedRealtime();
        final SingleAdLoader loader = candidate.adapter != null
                ? new SingleAdLoader(candidate.adapter)
                : new SingleAdLoader(context, candidate.config, config.getName());
        current = loader;
        loader.setListener(new SingleAdLoader.Listener() {
            @Override
            public void onLoadFinished(SingleAdLoader finished, final List<AdClickEvent> ads, final AdError2 error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != loader) {
                            release(ads);
                            return;
                        }
                        current = null;
                        onEntryFinished(candidate, state, ads, error);
                    }
                });
            }
        });
        AdLog.d("AdSource", config.getName() + ": asking " + candidate.config.getDisplayName() + " at " + candidate.price);
        loader.start();
    }

    private void onEntryFinished(Candidate candidate, EntryState state, List<AdClickEvent> ads, AdError2 error) {
        if (ads != null && !ads.isEmpty()) {
            state.failures = 0;
            if (candidate.adapter != null) {
                for (AdClickEvent ad : ads) {
                    ad.setEcpm((float) candidate.price);
                }
            }
            addToCache(ads);
            serveWaiting();
        } else {
            state.failures++;
            int limit = candidate.config.getFailLimit();
            if (limit > 0 && state.failures >= limit) {
                int minutes = Math.max(1, candidate.config.getPauseMinutes());
                state.pausedUntil = SystemClock.elapsedRealtime() + minutes * 60000L;
                state.failures = 0;
                AdLog.w("AdSource", candidate.config.getDisplayName() + " paused for " + minutes + " min");
            }
            lastError = error != null ? error : AdErrorFactory.create(20);
        }
        loadNext();
    }

    /** Hands cached ads to the waiting loaders, in the order they came. */
    private void serveWaiting() {
        List<AdLoader> loaders;
        synchronized (waiting) {
            loaders = new ArrayList<>(waiting);
        }
        for (AdLoader loader : loaders) {
            if (getCachedCount() == 0) {
                break;
            }
            if (loader.fillPending() <= 0) {
                // Served in full; its own finish also removes it, but only once its thread runs.
                removeLoader(loader);
            }
        }
    }

    /** The round is over: loaders still short of ads hear why. */
    private void finishRound() {
        running = false;
        round = null;
        List<AdLoader> loaders;
        synchronized (waiting) {
            loaders = new ArrayList<>(waiting);
        }
        AdError2 error = lastError != null ? lastError : AdErrorFactory.create(20);
        for (AdLoader loader : loaders) {
            loader.handleError(error);
        }
    }

    private static void release(List<AdClickEvent> ads) {
        if (ads != null) {
            for (AdClickEvent ad : ads) {
                ad.release();
            }
        }
    }

    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
