package com.selrotor.booster;

/**
 * Told when the consent state changes, in whichever process the change was made.
 */
public interface GdprStateListener {
    void onGdprStateChanged(GdprState oldState, GdprState newState);
}
