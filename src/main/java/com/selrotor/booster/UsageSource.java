/*
 * Reports total usage seconds and pushes session events to one listener.
 */
package com.selrotor.booster;

public interface UsageSource {
    float getTotalUsageSeconds();
    void setListener(UsageListener listener);
}
