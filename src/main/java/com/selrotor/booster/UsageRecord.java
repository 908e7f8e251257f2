package com.selrotor.booster;

import java.util.GregorianCalendar;

/**
 * The weight one app gathers from its recorded uses; the smart dock predicts the apps of highest
 * weight. Uses of the same app share one record.
 */
public class UsageRecord {
    private final String packageName;
    private final GregorianCalendar firstUse;
    private int count;

    /** The calendar is set to the use given, the first one merged into this record. */
    public UsageRecord(String packageName, long timeMillis, GregorianCalendar calendar) {
        this.packageName = packageName;
        calendar.setTimeInMillis(timeMillis);
        this.firstUse = calendar;
    }

    /** Records of equal keys are merged. */
    public String getKey() {
        return packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void addCount(int count) {
        this.count += count;
    }

    public int getCount() {
        return count;
    }

    public long getFirstUseMillis() {
        return firstUse.getTimeInMillis();
    }
}
