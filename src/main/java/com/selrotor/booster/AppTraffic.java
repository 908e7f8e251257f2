package com.selrotor.booster;

/**
 * An app's use of the network as TrafficMonitor measured it: bytes sent and received per second.
 */
public class AppTraffic {
    private final String packageName;
    private final long trafficSpeed;

    public AppTraffic(String packageName, long trafficSpeed) {
        this.packageName = packageName;
        this.trafficSpeed = trafficSpeed;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTrafficSpeed() {
        return trafficSpeed;
    }
}
