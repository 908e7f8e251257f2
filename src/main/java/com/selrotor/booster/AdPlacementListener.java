/*
 * Receives per-placement events keyed by placement name: requested, loaded, filled, shown, failed
 * and expired. The fill and show events also carry the result.
 */
package com.selrotor.booster;

public interface AdPlacementListener {
    void onPlacementExpired(String placement);

    void onPlacementFailed(String placement);

    void onPlacementFilled(String placement, AdResult adResult);

    void onPlacementLoaded(String placement);

    void onPlacementRequested(String placement);

    void onPlacementShown(String placement, AdResult adResult);
}
