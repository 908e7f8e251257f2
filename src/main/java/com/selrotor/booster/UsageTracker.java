/*
 * Singleton that relays session events from one replaceable UsageSource to any number of listeners
 * and keeps a duplicate-free tag list. On construction and on each setSource it installs a
 * forwarding listener on the current source. That listener iterates a copy-on-write list, so
 * listeners may be added or removed during delivery without disturbing it.
 */
package com.selrotor.booster;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UsageTracker {
    private CopyOnWriteArrayList<String> tags = new CopyOnWriteArrayList<String>();

    private List<TagListener> tagListeners = new CopyOnWriteArrayList<TagListener>();
    private UsageSource usageSource = new LogUsageSource();
    private List<UsageListener> usageListeners = new CopyOnWriteArrayList<UsageListener>();

    public static UsageTracker getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The class initializes INSTANCE on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once across threads.
     */
    static class Holder {
        private static final UsageTracker INSTANCE = new UsageTracker();
    }

    private UsageTracker() {
        attachSourceListener();
    }

    private void attachSourceListener() {
        usageSource.setListener(new UsageListener() {
            @Override
            public void onSessionStart(SessionEvent event) {
                for (UsageListener listener : usageListeners) {
                    listener.onSessionStart(event);
                }
            }

            @Override
            public void onSessionEnd(SessionEvent event) {
                for (UsageListener listener : usageListeners) {
                    listener.onSessionEnd(event);
                }
            }
        });
    }

    /**
     * The old source keeps its forwarding listener, so events it still raises keep reaching
     * subscribers.
     */
    public void setSource(UsageSource source) {
        this.usageSource = source;
        this.attachSourceListener();
    }

    public float getTotalUsageSeconds() {
        return usageSource.getTotalUsageSeconds();
    }

    public void addListener(UsageListener listener) {
        usageListeners.add(listener);
    }

    public void removeListener(UsageListener listener) {
        usageListeners.remove(listener);
    }

    /**
     * addAllAbsent skips tags already present, yet tag listeners are notified even when nothing
     * was added.
     */
    public void addTags(String... tags) {
        this.tags.addAllAbsent(Arrays.asList(tags));
        for(TagListener listener : tagListeners) {
            listener.onTagsChanged();
        }
    }

    public String[] getTags() {
        // Returns a snapshot array, so later tag additions do not change it.
        return tags.toArray(new String[0]);
    }

    public void addTagListener(TagListener listener) {
        tagListeners.add(listener);
    }
}
