package com.selrotor.booster;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * A named HyperStore kept in the preferences file of that name through the preference provider,
 * so every process reads the same values. Floats and maps are stored as text.
 */
public class HyperNamedStore extends HyperStore {
    private final InterProcessPreferences prefs;

    HyperNamedStore(Context context, String name) {
        prefs = InterProcessPreferences.create(context, name);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return prefs.getIntInterProcess(key, defaultValue);
    }

    @Override
    public void putInt(String key, int value) {
        prefs.putIntInterProcess(key, value);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return prefs.getLongInterProcess(key, defaultValue);
    }

    @Override
    public void putLong(String key, long value) {
        prefs.putLongInterProcess(key, value);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        String text = prefs.getStringInterProcess(key, null);
        if (text == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public void putFloat(String key, float value) {
        prefs.putStringInterProcess(key, Float.toString(value));
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBooleanInterProcess(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        prefs.putBooleanInterProcess(key, value);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return prefs.getStringInterProcess(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        prefs.putStringInterProcess(key, value);
    }

    @Override
    public Map<String, String> getMap(String key) {
        String text = prefs.getStringInterProcess(key, null);
        Map<String, String> map = null;
        if (text != null) {
            try {
                map = new Gson().fromJson(text, new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (RuntimeException ignored) {
                // unreadable text counts as no map
            }
        }
        return map != null ? map : new HashMap<String, String>();
    }

    @Override
    public void putMap(String key, Map<String, String> value) {
        prefs.putStringInterProcess(key, new Gson().toJson(value));
    }
}
