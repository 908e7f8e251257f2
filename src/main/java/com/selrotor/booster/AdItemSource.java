package com.selrotor.booster;

import java.util.List;

public interface AdItemSource {
    /**
     * Gets ad items for a placement and an expected count.
     */
    List<AdItem2> getAdItems(String acb_placement, int expectCount);
}
