package com.selrotor.booster;

/**
 * Receives true when the torch is switched on and false when it is switched off.
 */
public interface FlashStateListener {

    void onStateChanged(boolean status);
}
