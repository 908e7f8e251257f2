/*
 * Typed key-value store contract: reads for strings and doubles take a default value, and doubles
 * are the only type with a put method. Stores can be cleared, enabled or disabled, and registered
 * listeners are told about resets and saves.
 */
package com.selrotor.booster;

/**
 * Key-value store with multiple data types.
 */
public interface PreferenceStore {

    double getDouble(String key, double defaultValue);

    boolean getBoolean(String key, boolean b);

    String getString(String key, String defaultValue);

    FileSource getFileSource(String key);

    void putDouble(String key, Double value);

    Enablable getCheckable();

    void setEnabled(boolean enabled);

    void clear();

    void remove(String key);

    void registerListener(Listener listener);

    interface Listener {
        public void onReset();

        public void onSave();
    }

    public ConfigReader2 getRecord(String s);

}
