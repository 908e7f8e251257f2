// Stand-in for the Tapjoy SDK's TJPlacementVideoListener.
package com.tapjoy;

/**
 * Video events of a placement's content.
 */
public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}
