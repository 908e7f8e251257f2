package com.selrotor.booster;

/**
 * Session lifecycle events. Durations are in milliseconds.
 */
public interface SessionListener {
    void startSession2();

    void endSession2(long durationMillis);

    void enterBackground();

    void enterForeground();
}
