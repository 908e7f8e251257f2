package com.selrotor.booster;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's remote configuration: a tree of values addressed by a key path such as
 * {"Application", "Modules", "FeedBackURL"}. The bundled asset named by
 * AppContext2.getConfigFileName() gives the defaults; the config service's "remote_config" answer,
 * fetched on first use and at each session start and cached in the files dir, overrides them key
 * by key. A value that
 * is missing, or of the wrong type, reads as the caller's default.
 */
public class RemoteConfig {
    private static final String TAG = "RemoteConfig";
    private static final String CACHE_FILE = "remote_config.json";

    private static final Object lock = new Object();
    private static JsonObject defaults;
    private static volatile JsonObject merged;
    private static boolean fetchStarted;
    private static boolean fetching;

    // ---- typed getters with the caller's default ----

    public static int get(int defValue, String... path) {
        return getInt(defValue, path);
    }

    public static boolean get(boolean defValue, String... path) {
        return getBoolean(defValue, path);
    }

    public static String get(String defValue, String... path) {
        return getString(defValue, path);
    }

    public static String getValue(String defValue, String... path) {
        return getString(defValue, path);
    }

    public static String getConfigValueOrDefault(String defValue, String... path) {
        return getString(defValue, path);
    }

    public static String getString(String defValue, String[] path) {
        JsonElement e = find(path);
        if (e != null && e.isJsonPrimitive()) {
            return e.getAsString();
        }
        return defValue;
    }

    /**
     * Without a default: an empty string when the value is missing.
     */
    public static String getString(String... path) {
        return getString("", path);
    }

    public static int getInt(int defValue, String... path) {
        JsonElement e = find(path);
        if (e != null && e.isJsonPrimitive()) {
            try {
                return (int) Double.parseDouble(e.getAsString());
            } catch (NumberFormatException ignored) {
            }
        }
        return defValue;
    }

    public static int getInt(String... path) {
        return getInt(0, path);
    }

    public static int optInt(int defValue, String... path) {
        return getInt(defValue, path);
    }

    public static float getFloat(float defValue, String... path) {
        JsonElement e = find(path);
        if (e != null && e.isJsonPrimitive()) {
            try {
                return Float.parseFloat(e.getAsString());
            } catch (NumberFormatException ignored) {
            }
        }
        return defValue;
    }

    /**
     * Booleans may also be written as "true"/"false" or "yes"/"no" strings.
     */
    public static boolean getBoolean(boolean defValue, String... path) {
        JsonElement e = find(path);
        if (e != null && e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) {
                return p.getAsBoolean();
            }
            String s = p.getAsString();
            if ("true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s) || "no".equalsIgnoreCase(s)) {
                return false;
            }
        }
        return defValue;
    }

    public static boolean getBoolean(String... path) {
        return getBoolean(false, path);
    }

    public static boolean optBoolean(boolean defValue, String... path) {
        return getBoolean(defValue, path);
    }

    // ---- structured values ----

    /**
     * The text of the value at the path, or null when it is missing or not a plain value (its
     * one caller, LanguageUtils, falls back to the next locale then).
     */
    public static String getConfigValue(String... path) {
        return getString(null, path);
    }

    /**
     * Never null: an empty map when the path holds no object.
     */
    public static Map<String, ?> getMap(String... path) {
        JsonElement e = find(path);
        if (e != null && e.isJsonObject()) {
            return toMap(e.getAsJsonObject());
        }
        return new LinkedHashMap<>();
    }

    /**
     * Entries whose value is not a number are left out.
     */
    public static Map<String, Integer> getIntMap(String... path) {
        Map<String, Integer> result = new LinkedHashMap<>();
        JsonElement e = find(path);
        if (e != null && e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    result.put(entry.getKey(), v.getAsInt());
                }
            }
        }
        return result;
    }

    /**
     * Never null: an empty list when the path holds no array.
     */
    public static List<?> getList(String... path) {
        JsonElement e = find(path);
        if (e != null && e.isJsonArray()) {
            return toList(e.getAsJsonArray());
        }
        return new ArrayList<>();
    }

    public static List<String> getStringList(String... path) {
        List<String> result = new ArrayList<>();
        JsonElement e = find(path);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonPrimitive()) {
                    result.add(item.getAsString());
                }
            }
        }
        return result;
    }

    // ---- loading ----

    private static JsonElement find(String... path) {
        JsonElement node = snapshot();
        if (path == null) {
            return null;
        }
        for (String key : path) {
            if (node == null || !node.isJsonObject() || key == null) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
        }
        return node == null || node.isJsonNull() ? null : node;
    }

    private static JsonObject snapshot() {
        JsonObject current = merged;
        if (current != null) {
            return current;
        }
        Context context = AppContext2.getContext();
        synchronized (lock) {
            if (merged == null) {
                defaults = readDefaults(context);
                JsonObject cached = context == null ? null : readCache(context);
                merged = cached == null ? defaults : merge(defaults, cached);
            }
            if (!fetchStarted && context != null) {
                fetchStarted = true;
                startFetch(context.getApplicationContext());
            }
            return merged;
        }
    }

    /**
     * Fetches the remote values again, unless a fetch is still running.
     */
    static void refresh() {
        Context context = AppContext2.getContext();
        if (context == null) {
            return;
        }
        snapshot();
        synchronized (lock) {
            if (fetching) {
                return;
            }
            fetching = true;
        }
        startFetch(context.getApplicationContext());
    }

    private static JsonObject readDefaults(Context context) {
        if (!(context instanceof AppContext2)) {
            return new JsonObject();
        }
        try {
            InputStream in = context.getAssets().open(((AppContext2) context).getConfigFileName());
            try {
                return parseObject(new String(readAll(in), "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger3.warn(TAG, "no bundled config: " + e.getMessage());
            return new JsonObject();
        }
    }

    private static JsonObject readCache(Context context) {
        File file = new File(context.getFilesDir(), CACHE_FILE);
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new java.io.FileInputStream(file);
            try {
                return parseObject(new String(readAll(in), "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fetches on a background thread. On any failure the current values stay in use.
     */
    private static void startFetch(final Context context) {
        synchronized (lock) {
            fetching = true;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(AutoPilotConstants.getServerUrl() + "/remote_config");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Logger3.warn(TAG, "fetch failed: HTTP " + connection.getResponseCode());
                        return;
                    }
                    String body = new String(readAll(connection.getInputStream()), "UTF-8");
                    JsonObject remote = parseObject(body);
                    FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), CACHE_FILE));
                    try {
                        out.write(remote.toString().getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                    synchronized (lock) {
                        merged = merge(defaults, remote);
                    }
                } catch (Exception e) {
                    Logger3.warn(TAG, "fetch failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    synchronized (lock) {
                        fetching = false;
                    }
                }
            }
        }, "RemoteConfigFetch");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Objects merge key by key; any other value of the override replaces the base value.
     */
    private static JsonObject merge(JsonObject base, JsonObject override) {
        JsonObject result = base.deepCopy();
        for (Map.Entry<String, JsonElement> entry : override.entrySet()) {
            JsonElement old = result.get(entry.getKey());
            if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()) {
                result.add(entry.getKey(), merge(old.getAsJsonObject(), entry.getValue().getAsJsonObject()));
            } else {
                result.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return result;
    }

    private static JsonObject parseObject(String text) {
        JsonReader reader = new JsonReader(new StringReader(text));
        reader.setLenient(true);
        JsonElement element = JsonParser.parseReader(reader);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static Object toJava(JsonElement e) {
        if (e.isJsonObject()) {
            return toMap(e.getAsJsonObject());
        }
        if (e.isJsonArray()) {
            return toList(e.getAsJsonArray());
        }
        if (e.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            double d = p.getAsDouble();
            if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                return (int) d;
            }
            return d;
        }
        return p.getAsString();
    }

    private static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toJava(entry.getValue()));
        }
        return map;
    }

    private static List<Object> toList(JsonArray array) {
        List<Object> list = new ArrayList<>();
        for (JsonElement item : array) {
            list.add(toJava(item));
        }
        return Collections.unmodifiableList(list);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
