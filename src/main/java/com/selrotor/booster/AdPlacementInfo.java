/*
 * Holds the data for one ad placement: its keys, three mutable JSON maps (config, settings,
 * extras), a stats object, a name, a tag, an enabled flag and numeric counters. Callers fill the
 * maps with the put methods or replace them with the setters. PlacementManager merges an enabled
 * placement's maps with those of the placement named by its linked key. Every constructor gives
 * ownerKey the same value as key, and no method changes it afterwards.
 */
package com.selrotor.booster;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class AdPlacementInfo {
    private int attempts;
    private JSONObject config;
    private JSONObject extras;
    private boolean enabled;
    private String key;
    private String linkedKey;
    private String name;
    private String ownerKey;
    private int priority;
    private JSONObject settings;
    private JSONObject stats;
    private String tag;
    private int version;

    /**
     * Builds an empty placement whose linked key is its own key. Version, attempts and priority
     * start at -1 until a setter assigns them.
     */
    public AdPlacementInfo(String key) {
        this.key = key;
        this.ownerKey = key;
        this.linkedKey = key;
        this.config = new JSONObject();
        this.settings = new JSONObject();
        this.extras = new JSONObject();
        this.stats = new JSONObject();
        this.version = -1;
        this.attempts = -1;
        this.priority = -1;
    }

    /**
     * Stores the given JSON objects as they are, without copying. The key argument fills both key
     * and ownerKey, while the ownerKey argument becomes the linked key.
     */
    public AdPlacementInfo(String key, String ownerKey, JSONObject stats, JSONObject config, JSONObject settings, JSONObject extras) {
        this.key = key;
        this.ownerKey = key;
        this.linkedKey = ownerKey;
        this.config = config;
        this.settings = settings;
        this.extras = extras;
        this.stats = stats;
        this.version = -1;
        this.attempts = -1;
        this.priority = -1;
    }

    /**
     * Shares the other placement's JSON objects, so edits through either instance show in both.
     * Name, tag and enabled are not carried over, which leaves the copy with a null name and tag
     * and enabled set to false.
     */
    public AdPlacementInfo(AdPlacementInfo other) {
        this.key = other.getKey();
        this.ownerKey = other.getKey();
        this.linkedKey = other.getLinkedKey();
        this.config = other.getConfig();
        this.settings = other.getSettings();
        this.extras = other.getExtras();
        this.stats = other.getStats();
        this.version = other.getVersion();
        this.attempts = other.getAttempts();
        this.priority = other.getPriority();
    }

    public String getKey() {
        return this.key;
    }

    public JSONObject getConfig() {
        return this.config;
    }

    public String getLinkedKey() {
        return this.linkedKey;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * Adds or replaces one entry in the current config. If JSONObject.put rejects the value, for
     * example a NaN double, the stack trace is printed and the map stays as it was. putSettings
     * and putExtras work the same way.
     */
    public void putConfig(String key, Object value) {
        try {
            this.config.put(key, value);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public JSONObject getSettings() {
        return this.settings;
    }

    public void setSettings(JSONObject settings) {
        this.settings = settings;
    }

    public void putSettings(String key, Object value) {
        try {
            this.settings.put(key, value);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public JSONObject getExtras() {
        return this.extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public void putExtras(String key, Object value) {
        try {
            this.extras.put(key, value);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getOwnerKey() {
        return this.ownerKey;
    }

    public JSONObject getStats() {
        return this.stats;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getAttempts() {
        return this.attempts;
    }

    public int getVersion() {
        return this.version;
    }
}
