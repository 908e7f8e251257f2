/*
 * Holds a single usage listener and forwards session start and end events to it.
 */
package com.selrotor.booster;

public abstract class AbstractUsageSource implements UsageSource {
    private UsageListener listener = null;

    @Override
    public void setListener(UsageListener listener) {
        this.listener = listener;
    }

    protected void notifyStart(SessionEvent event) {
        // Throws NullPointerException if setListener was never called.
        this.listener.onSessionStart(event);
    }

    protected void notifyEnd(SessionEvent event) {
        this.listener.onSessionEnd(event);
    }

}
