package com.selrotor.booster;

import java.util.List;
import java.util.Map;

/**
 * Reads values out of the nested maps that parsed JSON config turns into. A missing key, a value
 * of another type or a null map all give the default instead of an exception.
 */
public class MapUtils {

    public static Object getValue(Map<String, ?> map, String key) {
        return map == null ? null : map.get(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Map<String, ?> map, String key) {
        Object value = getValue(map, key);
        return value instanceof List ? (List<T>) value : null;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, ?> map, String key) {
        Object value = getValue(map, key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /** Follows path through nested maps; the last key must hold a string (or a number). */
    @SuppressWarnings("unchecked")
    public static String getString(Map<String, ?> map, String defaultValue, String[] path) {
        Object value = map;
        for (String key : path) {
            if (!(value instanceof Map)) {
                return defaultValue;
            }
            value = ((Map<String, ?>) value).get(key);
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return defaultValue;
    }
}
