/*
 * Shared base for the per-type ad managers. It owns a PlacementConfigStore for its AdType and
 * reloads it on the ThreadManager handler whenever ConfigReader reports a change. Fetching on the
 * main thread combines the placement's source, the native standby source, the in-memory
 * AdInstanceCache and test-mode fake ads. Preloading, placement saving and preprocessing run on
 * ThreadManager's executor. Many public methods are aliases that forward to prefetchAds,
 * preloadPlacements or logEvent, and a set of activity class names answers isAdClass.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AdManager3 {
    protected AdType adType;
    protected PlacementConfigStore configStore;
    /**
     * Fully qualified class names from registerActivities; a copy-on-write set, so reads from any
     * thread need no lock and duplicates collapse.
     */
    private final java.util.Set<String> adActivities = new java.util.concurrent.CopyOnWriteArraySet<>();

    protected AdManager3(AdType adType) {
        this.adType = adType;
        configStore = new PlacementConfigStore(this.adType);

        //处理配置变更通知
        ConfigReader.registerObserver(new ConfigChangeListener() {
            @Override
            public void onConfigChanged() {
                // The reload is posted to the ThreadManager handler instead of running on the
                // notifying thread.
                ThreadManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        configStore.reload();
                    }
                });
            }
        });
    }

    /**
     * The event is tagged with the type key, for example nativead for NATIVE.
     */
    public void logEvent(String event) {
        AdAnalytics.logAdTypeEvent(event, adType.getTypeKey());
    }

    public void logWarning(String msg) {
        AdAnalytics.logAdTypeWarning(msg, adType.getTypeKey());
    }

    protected abstract AdClickEvent createFakeAd(String waterFallId);

    /**
     * 保存对应的 Placements, 此方法非同步等待保存成功
     */
    public void savePlacements(final String... placements) {
        // Null or empty input is dropped on the worker thread; otherwise the names go to the
        // store, and the same array is put in ConfigReader under CONFIG_PLACEMENTS.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (placements != null && placements.length > 0) {
                    configStore.savePlacements(placements);
                    ConfigReader.put("CONFIG_PLACEMENTS", (Object) placements);
                }
            }
        });
    }

    public AdSource getAdSource(Context context, String waterFallId) {
        return this.configStore.getAdSource(context, waterFallId);
    }

    /**
     * 获取广告，需在主线程中调用
     */
    public <T extends AdClickEvent> List<T> fetchAds(String waterFallId, int count) {
        return fetchAdsWithCache(waterFallId, count, true);
    }

    /**
     * Asserts the main thread. all_fake returns count fakes without touching any source, and
     * all_no_fill returns nothing. Otherwise the placement source is asked for count ads, and when
     * standby is enabled, any shortfall is asked from the native standby source. Every fetched ad
     * is cached under the waterfall id before filtering to this type. fake_when_no_fill then pads
     * the filtered result to count, so count 3 with 1 source ad and 1 standby ad gives 1 fake.
     */
    public <T extends AdClickEvent> List<T> fetchAdsWithCache(String waterFallId, int count, boolean useCache) {
        ThreadManager.getInstance().assertMainThread("fetch 方法只能在主线程中调用");

        List<AdClickEvent> adItems = new ArrayList<>();
        int fake = 0;
        if (AdsManager2.getInstance().isTestModeValue("all_fake")) {
            fake = count;
        } else {
            if (AdsManager2.getInstance().isTestModeValue("all_no_fill")) {
                fake = 0;
            } else {
                AdSource source = getAdSource(AppContext.get(), waterFallId);
                if (source != null) {
                    List<AdClickEvent> newAdItems = source.fetchAdsWithCache(count, null, waterFallId, useCache);
                    int remaining = count - newAdItems.size();
                    if (remaining > 0 && source.getConfig().getStandbyConfig().isEnabled() && NativeAdManager2.getInstance().getStandbySource() != null) {
                        List<AdClickEvent> fallbackAds = NativeAdManager2.getInstance().getStandbySource()
                                .fetchAdsWithCache(remaining, null, waterFallId, useCache);
                        // With deduplication on, standby ads equal to one already fetched go back
                        // to the standby source instead of into the result.
                        if (source.getConfig().isDeduplicateEnabled()) {
                            List<AdClickEvent> adClickEventList = new ArrayList<>();
                            for (AdClickEvent ad : fallbackAds) {
                                if (NetworkUtils3.containsAd(newAdItems, ad)) {
                                    adClickEventList.add(ad);
                                } else {
                                    newAdItems.add(ad);
                                }
                            }
                            NativeAdManager2.getInstance().getStandbySource().returnAds(adClickEventList);
                        } else {
                            newAdItems.addAll(fallbackAds);
                        }
                    }

                    AdInstanceCache.getInstance().addAds(waterFallId, newAdItems);
                    adItems.addAll(filterAdsByType(newAdItems));
                }

                if (AdsManager2.getInstance().isTestModeValue("fake_when_no_fill")) {
                    fake = count - adItems.size();
                }
            }
        }

        // fake is zero or negative when nothing needs padding, and then the loop is skipped.
        if (fake > 0) {
            for (int i = 0; i < fake; i++) {
                adItems.add(createFakeAd(waterFallId));
            }
        }

        // Unchecked cast: the list mixes filtered ads with ads from createFakeAd, so the caller's
        // type must match both.
        return (List<T>) adItems;
    }
    protected abstract <T extends AdClickEvent> List<T> filterAdsByType(List<AdClickEvent> ads);
    /**
     * 预加载广告
     */
    public void prefetchAds(final int count, final String waterFallId) {
        // Runs on the executor. A non-positive count or an empty waterfall id only logs a warning,
        // and when AdsManager2 declines the task, nothing is preloaded.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (count > 0 && !TextUtils.isEmpty(waterFallId)) {
                    if (AdsManager2.getInstance().addPreloadTask(adType, count, waterFallId)) {
                        AdSource source = getAdSource(AppContext.get(), waterFallId);
                        if (source != null) {
                            source.preload(AppContext.get(), count);
                        }
                    }
                } else {
                    AdLog.warn("Parameter is not legal");
                }
            }
        });
    }

    public void registerActivity(Activity activity) {
        configStore.registerActivity(activity);
    }

    /**
     * 对配置的 Placements 预处理
     */
    public void preloadPlacements(final String... placements) {
        // Null or empty input is ignored on the worker thread.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (placements != null && placements.length > 0) {
                    configStore.preloadPlacements(placements);
                }
            }
        });

    }

    public void logInfo(String msg) {
        AdAnalytics.logInfo(msg);
    }

    public PlacementConfigStore getConfigStore() {
        return configStore;
    }

    /** Turns placements on: they give ads again and keep their caches filled. */
    public void activatePlacements(String... placements) {
        configStore.activatePlacements(placements);
    }

    /** Turns placements off: nothing is loaded or shown for them until they are activated. */
    public void deactivatePlacements(String... placements) {
        configStore.deactivatePlacements(placements);
    }

    /**
     * Alias of preloadPlacements; load, preloadAds and preloadAd below are aliases of prefetchAds.
     */
    public void loadAds(String... placements) {
        preloadPlacements(placements);
    }

    public void load(int count, String waterFallId) {
        prefetchAds(count, waterFallId);
    }

    public void preloadAds(int count, String waterFallId) {
        prefetchAds(count, waterFallId);
    }

    public void preloadAd(int count, String waterFallId) {
        prefetchAds(count, waterFallId);
    }

    /**
     * An ad chance: the app reached a spot where an ad of this type may show, named by its tag
     * (such as "0_DonePage_JunkCleanResultPage"). Logged whether or not an ad is then shown.
     */
    public void logAdChance(String tag) {
        logEvent(tag);
    }

    /**
     * recordAdChance, setPlacement, registerPlacement, prepare and loadPlacement each only log the
     * tag as an event of this type, like logAdChance.
     */
    public void recordAdChance(String tag) {
        logEvent(tag);
    }

    public void setPlacement(String tag) {
        logEvent(tag);
    }

    public void registerPlacement(String tag) {
        logEvent(tag);
    }

    public void prepare(String tag) {
        logEvent(tag);
    }

    public void loadPlacement(String tag) {
        logEvent(tag);
    }

    /** The spot of the tag is left; its ad, if one was shown there, is gone. */
    public void releasePlacement(String tag) {
        AdAnalytics.logEvent("ad_chance_end", "placement_name", tag);
    }

    /** An ad of this type was shown at the spot of the tag. */
    public void recordAdShown(String tag) {
        AdAnalytics.logEvent("ad_shown", "placement_name", tag);
    }

    /**
     * The activities that show this type's ads. Networks that follow the activity lifecycle are
     * told only of these.
     */
    public void registerActivities(Class<?>... activities) {
        // Stored by Class.getName, so isAdClass must be given the fully qualified name; a null
        // array or element throws.
        for (Class<?> activity : activities) {
            adActivities.add(activity.getName());
        }
    }

    public boolean isAdClass(String className) {
        return adActivities.contains(className);
    }

    /**
     * Aliases of isAdClass, so in RewardedVideoManager they answer from its adClasses list instead
     * of this set.
     */
    public boolean isTrackedActivity(String className) {
        return isAdClass(className);
    }

    public boolean isWhitelisted(String className) {
        return isAdClass(className);
    }
}
