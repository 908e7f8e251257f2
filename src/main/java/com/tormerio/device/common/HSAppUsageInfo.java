package com.tormerio.device.common;

/**
 * An app with its use of the device: its share (percent) of the resource use among the running
 * apps and among all apps, its time in use over the last day and its network traffic.
 */
public class HSAppUsageInfo extends HSAppInfo {
    private float scoreInRunning;
    private float scoreInAll;
    long usageSeconds;
    long trafficBytes;

    public HSAppUsageInfo(String packageName) {
        super(packageName);
    }

    public float getScoreInRunningApps() {
        return scoreInRunning;
    }

    public void setScoreInRunning(float score) {
        scoreInRunning = score;
    }

    public float getScoreInAllApps() {
        return scoreInAll;
    }

    public void setScoreInAll(float score) {
        scoreInAll = score;
    }

    /**
     * Seconds the app was in the foreground over the last day (0 without usage access).
     */
    public long getUsageSeconds() {
        return usageSeconds;
    }

    public long getSaveMinutes() {
        return usageSeconds / 60;
    }

    /**
     * Bytes the app has sent and received over the network since boot.
     */
    public long getTrafficBytes() {
        return trafficBytes;
    }
}
