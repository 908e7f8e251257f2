// Stand-in for the Amazon Publisher Services (DTB) SDK's DTBAdResponse: the answer to a bid request.
// With no network no buyer bids, so the response names the requested slot but carries no bid id.
package com.amazon.device.ads;

/**
 * Bid answer for one slot.
 */
public class DTBAdResponse {
    private final DTBAdSize size;

    DTBAdResponse(DTBAdSize size) {
        this.size = size;
    }

    /** Null: no bid was placed. */
    public String getBidId() {
        return null;
    }

    public String getSlotUuid() {
        return size.getSlotUUID();
    }

    /** "width x height" of a sized slot, e.g. "320x50"; null for a full-screen slot. */
    public String getSlotSize() {
        return size.getWidth() > 0 ? size.getWidth() + "x" + size.getHeight() : null;
    }
}
