/*
 * Callbacks for session events: start, end with its duration, and moves to background and
 * foreground.
 */
package com.selrotor.booster;

public interface SessionListener {
    void startSession();

    void endSession(long durationMillis);

    void enterBackground();

    void enterForeground();
}
