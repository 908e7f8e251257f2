// Stand-in for the Unity Ads SDK's MetaData: key/value settings (such as GDPR consent) handed to the
// SDK on commit().
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects entries and, on commit, stores them as the SDK's settings.
 */
public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {
    }

    public synchronized boolean set(String key, Object value) {
        entries.put(key, value);
        return true;
    }

    public synchronized void commit() {
        synchronized (committed) {
            committed.putAll(entries);
        }
    }
}
