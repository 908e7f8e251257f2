package com.selrotor.booster;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad placements the game center's games use, by ad type, as the screen that opened the game
 * center gave them.
 */
public class GameCenterConfig {
    public static Map<PlacementType, String> placementIds = new HashMap<>();

    private GameCenterConfig() {
    }
}
