package com.selrotor.booster;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-memory HyperStore of this process; its values are gone when the process ends.
 */
public class HyperMemoryStore extends HyperStore {
    private final Map<String, Object> values = new HashMap<>();

    HyperMemoryStore() {
    }

    private synchronized Object get(String key) {
        return values.get(key);
    }

    private synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        Object v = get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        Object v = get(key);
        return v instanceof Long ? (Long) v : defaultValue;
    }

    @Override
    public void putLong(String key, long value) {
        put(key, value);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        Object v = get(key);
        return v instanceof Float ? (Float) v : defaultValue;
    }

    @Override
    public void putFloat(String key, float value) {
        put(key, value);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public String getString(String key, String defaultValue) {
        Object v = get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> getMap(String key) {
        Object v = get(key);
        return v instanceof Map ? new HashMap<>((Map<String, String>) v) : new HashMap<String, String>();
    }

    @Override
    public void putMap(String key, Map<String, String> value) {
        put(key, new HashMap<>(value));
    }
}
