package com.selrotor.booster;

/**
 * One hour in which an app was used, as the smart dock records it: the app, a moment of that use
 * in seconds, and how the use began (the session state of UsageEventAnalyzer; -1 marks a
 * correction that a rescan keeps).
 */
public class PackageDayKey {
    public final String packageName;
    /** Seconds since the epoch, despite the name. */
    public final long timeMillis;
    public final int slot;

    public PackageDayKey(String packageName, long timeMillis, int slot) {
        this.packageName = packageName;
        this.timeMillis = timeMillis;
        this.slot = slot;
    }

    @Override
    public String toString() {
        return "PackageDayKey{" + packageName + ", " + timeMillis + "s, slot " + slot + "}";
    }
}
