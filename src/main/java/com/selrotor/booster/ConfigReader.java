package com.selrotor.booster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad configuration: the bundled vendor config (local) overlaid by the downloaded one
 * (remote), read by key path such as {"adAdapter", "facebookbanner", "appid"}, plus values the ad
 * code puts at run time. Listeners hear of every change.
 */
public class ConfigReader {
    private static final Object lock = new Object();
    private static Map<String, ?> localConfig = new HashMap<>();
    private static Map<String, ?> remoteConfig = new HashMap<>();
    private static final Map<String, Object> runtimeValues = new HashMap<>();
    private static final List<ConfigChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static void setLocalConfig(Map<String, ?> config) {
        synchronized (lock) {
            localConfig = config != null ? config : new HashMap<String, Object>();
        }
        notifyChanged();
    }

    public static void setRemoteConfig(Map<String, ?> config) {
        synchronized (lock) {
            remoteConfig = config != null ? config : new HashMap<String, Object>();
        }
        notifyChanged();
    }

    /**
     * A placements config was loaded (it is read through AdConfig.getInstance()); the listeners
     * reload their placements from it.
     */
    public static void setAdConfig(AdConfig config) {
        if (config != null) {
            notifyChanged();
        }
    }

    /**
     * Drops the downloaded config, so only the bundled one is read until the next download.
     */
    public static void resetCache() {
        synchronized (lock) {
            remoteConfig = new HashMap<>();
        }
        notifyChanged();
    }

    public static void put(String key, Object value) {
        synchronized (lock) {
            runtimeValues.put(key, value);
        }
        notifyChanged();
    }

    public static void registerObserver(ConfigChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static String getString(String defValue, String... path) {
        Object value = find(path);
        return value == null || value instanceof Map || value instanceof List ? defValue : String.valueOf(value);
    }

    public static int getInt(int defValue, String... path) {
        Object value = find(path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defValue;
    }

    public static boolean getBoolean(boolean defValue, String... path) {
        Object value = find(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = (String) value;
            if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s) || "no".equalsIgnoreCase(s)) {
                return false;
            }
        }
        return defValue;
    }

    /**
     * The items of the list at the path as strings; empty when there is none.
     */
    public static List<String> getList(String... path) {
        List<String> result = new ArrayList<>();
        Object value = find(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                result.add(String.valueOf(item));
            }
        }
        return result;
    }

    private static Object find(String... path) {
        if (path == null || path.length == 0) {
            return null;
        }
        synchronized (lock) {
            if (path.length == 1 && runtimeValues.containsKey(path[0])) {
                return runtimeValues.get(path[0]);
            }
            Object value = walk(remoteConfig, path);
            return value != null ? value : walk(localConfig, path);
        }
    }

    private static Object walk(Map<String, ?> root, String... path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static void notifyChanged() {
        for (ConfigChangeListener listener : listeners) {
            listener.onConfigChanged();
        }
    }
}
