/*
 * Keeps one lazily created, process-wide JSON map, and every access is synchronized on that single
 * instance.
 */
package com.selrotor.booster;

import java.util.Map;

import org.json.JSONObject;

public class GlobalDataStore {
    private static GlobalDataStore gStore;
    private JSONObject data = new JSONObject();

    public static synchronized GlobalDataStore getInstance() {
        if (gStore == null) {
            gStore = new GlobalDataStore();
        }
        return gStore;
    }

    private GlobalDataStore() {
    }

    public synchronized void putAll(Map<String, Object> all) {
        if (all != null) {
            for (String key : all.keySet()) {
                this.put(key, all.get(key));
            }
        }
    }

    /**
     * Any exception from JSONObject.put is swallowed, so a rejected key or value is silently
     * dropped.
     */
    public synchronized void put(String key, Object data) {
        try {
            this.data.put(key, data);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the live object, so reads and writes made through it after the call are not covered
     * by this lock.
     */
    public synchronized JSONObject getData() {
        return this.data;
    }
}
