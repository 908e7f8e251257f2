package com.selrotor.booster;

/**
 * eventValue is a boxed Double, so a caller can pass null when the event has no number.
 */
public interface EventLogger2 {

    /**
     * Add an event with a double value, typically a numeric value, for the event.
     *
     * @param eventKey   An identifier for the event
     * @param eventValue A numeric value for the event
     */
    public void logValue(String eventKey,
                         Double eventValue);

    public void flush();
}
