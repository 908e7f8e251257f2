package com.selrotor.booster;

import com.tormerio.device.common.HSAppUsageInfo;

/**
 * Prepares an app's usage record for a new scoring: its scores start from zero, so an app that
 * the usage provider has no row for shows none.
 */
public class AppUsageInfoUtils {

    public static void process(HSAppUsageInfo info) {
        info.setScoreInRunning(0);
        info.setScoreInAll(0);
    }
}
