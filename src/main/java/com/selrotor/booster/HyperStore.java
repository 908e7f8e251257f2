package com.selrotor.booster;

import java.util.Map;

/**
 * Key-value store of the session framework. Named stores are kept in preferences of the same
 * name and read the same from every process; the memory store lives only as long as its process.
 */
public abstract class HyperStore {
    private static final String DEFAULT_STORE = "framework_default";
    private static HyperMemoryStore memoryStore;

    public static HyperNamedStore openNamedStore(String name) {
        return new HyperNamedStore(AppContext2.getContext(), name);
    }

    public static HyperNamedStore openDefaultStore() {
        return openNamedStore(DEFAULT_STORE);
    }

    public static synchronized HyperMemoryStore openMemoryStore() {
        if (memoryStore == null) {
            memoryStore = new HyperMemoryStore();
        }
        return memoryStore;
    }

    public abstract int getInt(String key, int defaultValue);

    public abstract void putInt(String key, int value);

    public abstract long getLong(String key, long defaultValue);

    public abstract void putLong(String key, long value);

    public abstract float getFloat(String key, float defaultValue);

    public abstract void putFloat(String key, float value);

    public abstract boolean getBoolean(String key, boolean defaultValue);

    public abstract void putBoolean(String key, boolean value);

    public abstract String getString(String key, String defaultValue);

    public abstract void putString(String key, String value);

    /**
     * A copy of the stored map; empty when none is stored.
     */
    public abstract Map<String, String> getMap(String key);

    public abstract void putMap(String key, Map<String, String> value);
}
