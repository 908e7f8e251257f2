/*
 * Keeps debug bookkeeping of the ad events fetched for each placement and not yet released, so
 * that an app fetching too many is caught. Both methods do nothing unless AdLog is in debug mode
 * and initialized is true, and each placement's list is a fresh copy made on its first add.
 */
package com.selrotor.booster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdInstanceCache {

    private boolean initialized = false;

    private int maxPerPlacement = 2; // max cached ad count for a placement

    private Map<String, List<AdClickEvent>> adsByPlacement = new HashMap<>();

    static class CacheHolder {
        private static final AdInstanceCache INSTANCE = new AdInstanceCache();
    }

    public static AdInstanceCache getInstance() {
        return CacheHolder.INSTANCE;
    }

    public void removeAd(AdClickEvent clickEvent) {
        // When the placement's list is already empty the key itself is dropped; otherwise only the
        // matching event is removed, and an emptied list stays until the next call for that
        // placement.
        if(AdLog.isDebug() && initialized && !adsByPlacement.isEmpty() && adsByPlacement.containsKey(clickEvent.getAdInstance().getPlacement())) {
            if(!adsByPlacement.get(clickEvent.getAdInstance().getPlacement()).isEmpty()) {
                adsByPlacement.get(clickEvent.getAdInstance().getPlacement()).remove(clickEvent);
            }else {
                adsByPlacement.remove(clickEvent.getAdInstance().getPlacement());
            }
        }
    }

    public void addAds(String placement, List<AdClickEvent> adClickEventList) {
        if (AdLog.isDebug() && initialized) {
            if(!adsByPlacement.containsKey(placement)) {
                List<AdClickEvent> adClickEvents = new ArrayList<>();
                adClickEvents.addAll(adClickEventList);
                adsByPlacement.put(placement, adClickEvents);
            }else {
                // Only the size before adding is checked: with one event cached, a batch of three
                // is accepted, making four, and the next add for that placement throws.
                if(adsByPlacement.get(placement).size() < maxPerPlacement) {
                    adsByPlacement.get(placement).addAll(adClickEventList);
                }else {
                    throw new AssertionError("investigation needed, too many ads fetched by application not released yet:\nplacement : " + placement);
                }
            }
        }
    }
}
