package com.selrotor.booster;

import java.io.Serializable;

/**
 * One measured charging session: when the charger went in and out, the battery level at both ends
 * and, if the battery got full meanwhile, when. It travels to the report screen as an intent extra
 * and rates the session as slow, over-charged or normal.
 */
public class ChargingReport implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long startTimeMillis;
    private final int startLevel;
    private final long endTimeMillis;
    private final int endLevel;
    /**
     * 0 when the battery never got full in this session.
     */
    private final long fullTimeMillis;

    public ChargingReport(long startTimeMillis, int startLevel, long endTimeMillis, int endLevel, long fullTimeMillis) {
        this.startTimeMillis = startTimeMillis;
        this.startLevel = startLevel;
        this.endTimeMillis = endTimeMillis;
        this.endLevel = endLevel;
        this.fullTimeMillis = fullTimeMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    /**
     * The time on the charger, the span the report screen shows beside the start and end times.
     */
    public long getDurationMillis() {
        return endTimeMillis - startTimeMillis;
    }

    /**
     * The span the manager's 5-minute rule measures; a session that sat on the charger while full
     * counts too, since over-charging is what the report then tells about.
     */
    public long getChargingDurationMillis() {
        return getDurationMillis();
    }

    /**
     * Percent points gained. A level still unknown at plug-in (-1) counts as no gain rather than
     * as a jump from below zero.
     */
    public int getPercent() {
        if (startLevel < 0 || endLevel < startLevel) {
            return 0;
        }
        return endLevel - startLevel;
    }

    /**
     * 0 when the phone stayed on the charger at least overChargeThresholdMillis after it got full,
     * -1 when filling took longer than slowThresholdMillis per percent point (or gained nothing),
     * 1 otherwise. Only the time until full counts toward the speed, since a full battery gains
     * nothing more.
     */
    public int getStatus(long overChargeThresholdMillis, long slowThresholdMillis) {
        if (fullTimeMillis > 0 && endTimeMillis - fullTimeMillis >= overChargeThresholdMillis) {
            return 0;
        }
        long fillingMillis = (fullTimeMillis > 0 ? fullTimeMillis : endTimeMillis) - startTimeMillis;
        int percent = getPercent();
        if (percent <= 0) {
            // Still full from the start: nothing to fill, so not slow.
            return fullTimeMillis > 0 && startLevel >= 100 ? 1 : -1;
        }
        return fillingMillis / percent > slowThresholdMillis ? -1 : 1;
    }
}
