package com.selrotor.booster;

public interface SettingSink {
    /**
     * send an event
     *
     * @param eventName  The event name
     */
    void sendEvent(String eventName);

    void setActive(boolean fromStart);
}
