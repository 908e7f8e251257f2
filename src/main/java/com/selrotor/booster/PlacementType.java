package com.selrotor.booster;

/**
 * The kinds of ads a game center game may show.
 */
public enum PlacementType {
    INTERSTITIAL,
    REWARDED_VIDEO
}
