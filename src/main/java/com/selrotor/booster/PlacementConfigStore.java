package com.selrotor.booster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The placements of one ad type and their sources. A source is made the first time a placement is
 * asked for and follows the config when it is reloaded. The app marks the placements it uses
 * (preloadPlacements / activatePlacements): those keep ads loaded once the ad SDKs have started. A
 * deactivated placement, such as every ad placement of a user who paid to remove ads, gives no
 * source at all, so nothing is loaded or shown for it.
 */
public class PlacementConfigStore {
    private static final String PREFS = "ad_placements";

    private final AdType adType;
    private final Map<String, AdSource> sources = new HashMap<>();
    private final Set<String> active = new LinkedHashSet<>();
    private final Set<String> inactive = new HashSet<>();
    private Map<String, Map<String, Object>> placements = Collections.emptyMap();
    private boolean loaded;
    private boolean started;

    public PlacementConfigStore(AdType adType) {
        this.adType = adType;
    }

    /** Reads the placements again and hands the new config to the sources made so far. */
    public synchronized void reload() {
        AdConfig config = AdConfig.getInstance();
        placements = config != null ? config.getPlacements(adType) : Collections.<String, Map<String, Object>>emptyMap();
        loaded = config != null;
        for (Map.Entry<String, AdSource> entry : sources.entrySet()) {
            Map<String, Object> placement = placements.get(entry.getKey());
            if (placement != null) {
                entry.getValue().setConfig(new AdSource.PlacementConfig(entry.getKey(), adType, placement));
            }
        }
    }

    /** The source of the placement, or null if it is not configured or is deactivated. */
    public synchronized AdSource getAdSource(Context context, String placementName) {
        if (placementName == null || inactive.contains(placementName)) {
            return null;
        }
        if (!loaded) {
            reload();
        }
        AdSource source = sources.get(placementName);
        if (source == null) {
            Map<String, Object> placement = placements.get(placementName);
            if (placement == null) {
                AdLog.w("PlacementConfigStore", adType.getTypeKey() + " placement " + placementName + " is not configured");
                return null;
            }
            source = new AdSource(context.getApplicationContext(), new AdSource.PlacementConfig(placementName, adType, placement));
            sources.put(placementName, source);
        }
        return source;
    }

    /** Remembers the placements the app uses, for the preloading of the next start. */
    public void savePlacements(String... names) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> saved = new HashSet<>(prefs.getStringSet(adType.getTypeKey(), new HashSet<String>()));
        Collections.addAll(saved, names);
        prefs.edit().putStringSet(adType.getTypeKey(), saved).apply();
    }

    /** Marks the placements used and, once the SDKs have started, fills their caches. */
    public void preloadPlacements(String... names) {
        List<String> toLoad;
        synchronized (this) {
            for (String name : names) {
                if (name != null) {
                    inactive.remove(name);
                    active.add(name);
                }
            }
            if (!started) {
                return;
            }
            toLoad = new java.util.ArrayList<>();
            Collections.addAll(toLoad, names);
        }
        preload(toLoad);
    }

    public void activatePlacements(String... names) {
        preloadPlacements(names);
    }

    /** No source is given for these placements until they are activated again. */
    public synchronized void deactivatePlacements(String... names) {
        for (String name : names) {
            if (name != null) {
                active.remove(name);
                inactive.add(name);
                AdSource source = sources.remove(name);
                if (source != null) {
                    source.clear();
                }
            }
        }
    }

    public synchronized boolean isActive(String name) {
        return active.contains(name);
    }

    /** The ad SDKs have started: the placements marked used, now and at the last run, preload. */
    public void start() {
        List<String> toLoad = new java.util.ArrayList<>();
        synchronized (this) {
            started = true;
            SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            for (String name : prefs.getStringSet(adType.getTypeKey(), new HashSet<String>())) {
                if (!inactive.contains(name)) {
                    active.add(name);
                }
            }
            toLoad.addAll(active);
        }
        preload(toLoad);
    }

    /** Networks that show over an activity start from the one the user is in. */
    public void registerActivity(Activity activity) {
        AdsManager2.getInstance().setCurrentActivity(activity);
    }

    private void preload(List<String> names) {
        Context context = AppContext.getContext();
        for (String name : names) {
            AdSource source = getAdSource(context, name);
            if (source != null) {
                source.preload(context, source.getConfig().getCacheSize());
            }
        }
    }
}
