/*
 * Holds the live charging session's start time, start level and full time; ChargingReportManager
 * fills it and snapshots it into a ChargingReport with the given end values.
 */
package com.selrotor.booster;

public class ChargingSession {

    public long startTimeMillis;
    public int startLevel;
    public long fullTimeMillis;

    public ChargingReport buildReport(long endTimeMillis, int endLevel) {
        return new ChargingReport(startTimeMillis, startLevel, endTimeMillis, endLevel, fullTimeMillis);
    }

    /**
     * All three fields go back to zero, so a full time of 0 means not reached in this session.
     */
    public void reset() {
        startTimeMillis = 0;
        startLevel = 0;
        fullTimeMillis = 0;
    }

    @Override
    public String toString() {
        return "chargingTime = " + (System.currentTimeMillis() - startTimeMillis);
    }
}
