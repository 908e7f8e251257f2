/*
 * Keeps the process-wide list of ad placements and finds them by exact key with a linear scan.
 * getOrCreatePlacement returns the first match or registers a new default placement, while
 * hasPlacement only checks. addPlacement accepts duplicate keys, so a later placement with an
 * existing key is never returned.
 */
package com.selrotor.booster;

import android.text.TextUtils;

import java.util.ArrayList;

public class PlacementManager {
    private static PlacementManager gMan;
    private ArrayList<AdPlacementInfo> defined = new ArrayList<>();

    public static synchronized PlacementManager getInstance() {
        if (gMan == null) {
            gMan = new PlacementManager();
        }
        return gMan;
    }

    private PlacementManager() {

    }

    public void addPlacement(AdPlacementInfo placement) {
        if (placement != null)
            this.defined.add(placement);
    }

    public AdPlacementInfo getOrCreatePlacement(String key) {
        for (AdPlacementInfo placement : defined) {
            if (placement.getKey().equals(key)) return placement;
        }
        AdPlacementInfo newPlacement = new AdPlacementInfo(key);
        addPlacement(newPlacement);
        return newPlacement;
    }

    public boolean hasPlacement(String key) {
        for (AdPlacementInfo placement : defined) {
            if (placement.getKey().equals(key)) return true;
        }
        return false;
    }

    public void mergePlacements() {
        // Each enabled placement takes over the data of the placement it links to
        for (AdPlacementInfo placement : new ArrayList<>(defined)) {
            boolean mergePossible = placement.isEnabled() && !TextUtils.isEmpty(placement.getLinkedKey());
            if (mergePossible) {
                AdPlacementInfo that = getOrCreatePlacement(placement.getLinkedKey());
                placement.setSettings(JsonMerger.merge(placement.getSettings(), that.getSettings()));
                placement.setConfig(JsonMerger.merge(placement.getConfig(), that.getConfig()));
                placement.setExtras(JsonMerger.merge(placement.getExtras(), that.getExtras()));
            }
        }
    }
}
