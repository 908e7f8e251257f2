/*
 * Receives session start and end events forwarded from a usage source.
 */
package com.selrotor.booster;

public interface UsageListener {
    public void onSessionStart(SessionEvent event);
    public void onSessionEnd(SessionEvent event);
}
