/*
 * Receives status changes for a placement name: requested, loaded, filled, shown, paused, closed
 * or failed, with a result for fill and show.
 */
package com.selrotor.booster;

public interface AdStatusListener {
    void onStatusClosed(String placement);

    void onStatusFailed(String placement);

    void onStatusFilled(String placement, AdResult adResult);

    void onStatusLoaded(String placement);

    void onStatusPaused(String placement);

    void onStatusRequested(String placement);

    void onStatusShown(String placement, AdResult adResult);
}
