package com.selrotor.booster;

import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One entry of a placement's waterfall: which ad network (vendor) to ask, with which placement
 * ids, how many ads, at what price and on which connections. It is read from the placement's
 * config map; the adapter of the vendor adds its own defaults for the cache and load limits, which
 * the config may override.
 */
public class AdConfig3 {
    private static final String ADAPTER_PACKAGE = "net.vallara.ads.adadapter.";

    /** Width and height of a banner, in dp. */
    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** The ad network of an entry, named as its adapter is ("FacebookInterstitial"). */
    public static class Vendor {
        private final String name;

        Vendor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final Map<String, Object> configMap;
    private final String placementName;
    private final AdType adType;
    private final Vendor vendor;
    private final String[] placementIds;
    private final int[] networkTypes;
    private Map<String, Object> extras = new HashMap<>();

    // Cache and load limits; -1 until the config or the adapter's defaults set them.
    private int expireSeconds = -1;
    private int failLimit = -1;
    private int pauseMinutes = -1;
    private int loadIntervalSeconds = -1;

    public AdConfig3(Map<String, Object> configMap, String placementName, AdType adType) {
        this.configMap = configMap != null ? configMap : new HashMap<String, Object>();
        this.placementName = placementName;
        this.adType = adType;
        this.vendor = new Vendor(getString("vendor", ""));
        this.placementIds = readIds();
        this.networkTypes = readNetworks();
        this.expireSeconds = getInt("expireTime", -1);
        this.failLimit = getInt("failLimit", -1);
        this.pauseMinutes = getInt("pauseMinutes", -1);
        this.loadIntervalSeconds = getInt("loadInterval", -1);
    }

    public static AdConfig3 fromMap(Map<String, Object> configMap, String placementName, AdType adType) {
        return new AdConfig3(configMap, placementName, adType);
    }

    /** The adapter of vendor X is net.vallara.ads.adadapter.XAdapter.XAdapter. */
    public String getAdapterClass() {
        String simpleName = vendor.getName() + "Adapter";
        return ADAPTER_PACKAGE + simpleName + "." + simpleName;
    }

    public Vendor getVendor() {
        return vendor;
    }

    /** The vendor's name in upper case, the key the bidding code and analytics use. */
    public String getVendorName() {
        return vendor.getName().toUpperCase(Locale.ENGLISH);
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getPlacement() {
        return placementName;
    }

    public AdType getAdType() {
        return adType;
    }

    public String[] getPlacementIds() {
        return placementIds;
    }

    public String[] getIds() {
        return placementIds;
    }

    /** How many ads one request of this entry asks for. */
    public int getCount() {
        return Math.max(1, getInt("count", 1));
    }

    public int getEventValue() {
        return getCount();
    }

    /** The entry's price (eCPM) from the config, which orders the waterfall. */
    public float getPrice() {
        Object value = configMap.get("cpm");
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    public String getDisplayName() {
        return placementName + "/" + vendor.getName() + java.util.Arrays.toString(placementIds);
    }

    public Size getSize() {
        Map<String, Object> size = MapUtils.getMap(configMap, "size");
        if (size == null) {
            return new Size(0, 0);
        }
        Object width = size.get("width");
        Object height = size.get("height");
        return new Size(width instanceof Number ? ((Number) width).intValue() : 0,
                height instanceof Number ? ((Number) height).intValue() : 0);
    }

    public Size getBannerSize() {
        return getSize();
    }

    public Map<String, Object> getConfigMap() {
        return configMap;
    }

    public Map<String, Object> getVendorConfig() {
        return configMap;
    }

    public Map<String, Object> getBiddingConfig() {
        return configMap;
    }

    public Map<String, Object> getBiddingParams() {
        return configMap;
    }

    /** Values handed between adapters at run time, such as a winning bid's payload. */
    public Map<String, Object> getExtras() {
        return extras;
    }

    public Map<String, Object> getBiddingPayloads() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras != null ? extras : new HashMap<String, Object>();
    }

    public boolean isBiddingEnabled() {
        return getBoolean("bidding", false);
    }

    public boolean isBidding() {
        return isBiddingEnabled();
    }

    public boolean isBidEnabled() {
        return isBiddingEnabled();
    }

    public boolean isCacheImagesEnabled() {
        return getBoolean("cacheImages", true);
    }

    public boolean isCacheVideoEnabled() {
        return getBoolean("cacheVideo", true);
    }

    public String getContentUrl() {
        return getString("contentUrl", "");
    }

    /** Class names that must be present for this vendor's adapter to run. */
    public String[] getDependencyClasses() {
        List<Object> list = MapUtils.getList(configMap, "dependencies");
        if (list == null) {
            return new String[0];
        }
        String[] classes = new String[list.size()];
        for (int i = 0; i < classes.length; i++) {
            classes[i] = String.valueOf(list.get(i));
        }
        return classes;
    }

    /** The code of the errors this vendor reports itself. */
    public int getErrorCode() {
        return AdErrorFactory.CODE_VENDOR;
    }

    /** The code reported when this vendor's SDK is not ready. */
    public int getInitErrorCode() {
        return 22;
    }

    /** Connection types this entry may load on (ConnectivityManager.TYPE_*); empty means any. */
    public int[] getNetworkType() {
        return networkTypes;
    }

    public int[] getNetworkPolicy() {
        return networkTypes;
    }

    public int[] getNetworkMode() {
        return networkTypes;
    }

    public int[] getNetworks() {
        return networkTypes;
    }

    public int[] getNetworkName() {
        return networkTypes;
    }

    public int[] getRequiredNetwork() {
        return networkTypes;
    }

    public int[] getAllowedNetworks() {
        return networkTypes;
    }

    public boolean supportsNetwork(int type) {
        if (networkTypes.length == 0) {
            return true;
        }
        for (int allowed : networkTypes) {
            if (allowed == type) {
                return true;
            }
        }
        return false;
    }

    /** Seconds a loaded ad of this entry stays usable in the cache. */
    public int getExpireSeconds() {
        return expireSeconds;
    }

    /** Failed loads in a row after which the entry is paused; 0 or less never pauses it. */
    public int getFailLimit() {
        return failLimit;
    }

    public int getPauseMinutes() {
        return pauseMinutes;
    }

    /** Least seconds between two requests of this entry; 0 or less means no wait. */
    public int getLoadIntervalSeconds() {
        return loadIntervalSeconds;
    }

    /**
     * The vendor's defaults: ad lifetime in seconds, failures in a row before a pause, and the
     * pause in minutes. Values the config already set are kept.
     */
    public void setCacheLimits(int expireSeconds, int failLimit, int pauseMinutes) {
        if (this.expireSeconds < 0) {
            this.expireSeconds = expireSeconds;
        }
        if (this.failLimit < 0) {
            this.failLimit = failLimit;
        }
        if (this.pauseMinutes < 0) {
            this.pauseMinutes = pauseMinutes;
        }
    }

    /** As setCacheLimits, plus the least seconds between two requests. */
    public void setCacheLimits(int expireSeconds, int failLimit, int pauseMinutes, int loadIntervalSeconds) {
        setCacheLimits(expireSeconds, failLimit, pauseMinutes);
        if (this.loadIntervalSeconds < 0) {
            this.loadIntervalSeconds = loadIntervalSeconds;
        }
    }

    public void setLoadDefaults(int expireSeconds, int failLimit, int pauseMinutes) {
        setCacheLimits(expireSeconds, failLimit, pauseMinutes);
    }

    public void setLoadDefaults(int expireSeconds, int failLimit, int pauseMinutes, int loadIntervalSeconds) {
        setCacheLimits(expireSeconds, failLimit, pauseMinutes, loadIntervalSeconds);
    }

    public void setDefaults(int expireSeconds, int failLimit, int pauseMinutes) {
        setCacheLimits(expireSeconds, failLimit, pauseMinutes);
    }

    public void setLoadParams(int expireSeconds, int failLimit, int pauseMinutes) {
        setCacheLimits(expireSeconds, failLimit, pauseMinutes);
    }

    public void setCacheParams(int expireSeconds, int failLimit, int pauseMinutes) {
        setCacheLimits(expireSeconds, failLimit, pauseMinutes);
    }

    public void setCacheConfig(int expireSeconds, int failLimit, int pauseMinutes) {
        setCacheLimits(expireSeconds, failLimit, pauseMinutes);
    }

    public void setCacheParams(int expireSeconds, int failLimit, int pauseMinutes, int loadIntervalSeconds) {
        setCacheLimits(expireSeconds, failLimit, pauseMinutes, loadIntervalSeconds);
    }

    public void setNativeCacheLimits(int expireSeconds, int failLimit, int pauseMinutes, int loadIntervalSeconds) {
        setCacheLimits(expireSeconds, failLimit, pauseMinutes, loadIntervalSeconds);
    }

    private String[] readIds() {
        List<Object> ids = MapUtils.getList(configMap, "ids");
        if (ids == null) {
            return new String[0];
        }
        List<String> result = new ArrayList<>();
        for (Object id : ids) {
            if (id != null) {
                result.add(String.valueOf(id));
            }
        }
        return result.toArray(new String[0]);
    }

    private int[] readNetworks() {
        List<Object> names = MapUtils.getList(configMap, "network");
        if (names == null) {
            return new int[0];
        }
        int[] types = new int[names.size()];
        int count = 0;
        for (Object name : names) {
            if ("wifi".equalsIgnoreCase(String.valueOf(name))) {
                types[count++] = ConnectivityManager.TYPE_WIFI;
            } else if ("mobile".equalsIgnoreCase(String.valueOf(name))) {
                types[count++] = ConnectivityManager.TYPE_MOBILE;
            }
        }
        return java.util.Arrays.copyOf(types, count);
    }

    private String getString(String key, String defaultValue) {
        Object value = configMap.get(key);
        return value != null ? String.valueOf(value) : defaultValue;
    }

    private int getInt(String key, int defaultValue) {
        Object value = configMap.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        Object value = configMap.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
