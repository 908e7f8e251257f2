/*
 * Wraps one Android SharedPreferences file per name behind a cache, so repeated getInstance calls
 * with the same name share one object. Every accessor is synchronized on that instance and
 * delegates straight to the preferences. Writes use apply(), which updates memory at once and
 * writes to disk in the background. A blank or null name falls back to the "LibFeast" file.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PreferenceStore2 {
    private SharedPreferences prefs;

    /**
     * Keyed by the file name in effect after the blank-name fallback.
     */
    private static Map<String, PreferenceStore2> instances = new HashMap<>();

    /**
     * The Context is used only when a name is first seen; later calls return the cached store and
     * ignore their context argument.
     */
    public static PreferenceStore2 getInstance(Context context, String spName) {
        // E.g. null, "" and "  " all map to "LibFeast", so they share one store.
        if (isBlank(spName)) {
            spName = "LibFeast";
        }

        PreferenceStore2 instance = instances.get(spName);
        if (instance == null) {
            instance = new PreferenceStore2(context, spName);
            instances.put(spName, instance);
        }

        return instance;
    }

    private PreferenceStore2(Context context, String spName) {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public synchronized void putString(String key, String value) {
        // apply() returns before the write reaches disk, yet a read right afterwards already sees
        // the new value.
        prefs.edit().putString(key, value).apply();
    }

    public synchronized String getString(String key) {
        // A missing key reads as an empty string with this overload.
        return getString(key, "");
    }

    public synchronized String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public synchronized void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public synchronized int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public synchronized void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public synchronized long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public synchronized void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public synchronized float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public synchronized void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public synchronized void putStringSet(String key, Set<String> values) {
        prefs.edit().putStringSet(key, values).apply();
    }

    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        return prefs.getStringSet(key, defValues);
    }

    public synchronized boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * True for null, empty or whitespace-only text, judged by Character.isWhitespace; e.g. " \t"
     * is blank, " a " is not.
     */
    private static synchronized boolean isBlank(final String s) {
        if (s == null) {
            return true;
        }

        for (int i = 0, len = s.length(); i < len; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }

        return true;
    }
}
