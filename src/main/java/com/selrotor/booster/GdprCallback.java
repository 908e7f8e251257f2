package com.selrotor.booster;

/**
 * The user's choice in the consent dialog.
 */
public interface GdprCallback {
    void onAccepted();

    void onDeclined();
}
