package com.selrotor.booster;

/**
 * Housekeeping when the usage monitor starts in a process: usage older than it is kept for goes,
 * also when no reading happens for a long time.
 */
public class MonitorStartupTask {

    public static void runTask() {
        UsageDatabase.getInstance().clearUsage();
    }
}
