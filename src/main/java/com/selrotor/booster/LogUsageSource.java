/*
 * Usage source that only logs queries and always reports zero total usage.
 */
package com.selrotor.booster;

public class LogUsageSource extends AbstractUsageSource {
    private static LogUsageSource instance = null;

    /**
     * Each construction overwrites the static instance field.
     */
    LogUsageSource() {
        instance = this;
    }

    @Override
    public float getTotalUsageSeconds() {
        Logger3.i("LogSessionDelegate", "getTotalUsageSeconds");
        return 0;
    }
}
