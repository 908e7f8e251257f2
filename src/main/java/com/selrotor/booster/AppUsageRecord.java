/*
 * Holds one app's launch count, last-use time and display name; two records count as equal when
 * their package names match, whatever the other fields hold.
 */
package com.selrotor.booster;

/**
 * APP使用记录
 */
public class AppUsageRecord {
    public String packageName;
    public int    launchCount;
    public long   lastUsedTime;
    public String appName;

    public AppUsageRecord(String packageName, int launchCount, long lastUsedTime, String appName) {
        this.packageName = packageName;
        this.launchCount = launchCount;
        this.lastUsedTime = lastUsedTime;
        this.appName = appName;
    }

    /**
     * Equality and the hash both rest on packageName alone, so it must be non-null, and records
     * for one package collapse to one entry in hash-based sets.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AppUsageRecord)) {
            return false;
        }
        AppUsageRecord anotherRec = (AppUsageRecord) obj;
        return anotherRec.packageName.equals(packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode() + 527;
    }
}
