package com.selrotor.booster;

/**
 * Names shared by the game center screens.
 */
public class GameCenterConstants {
    /** The entrance a game is opened from when it is tapped in the native game center's list. */
    public static final String FEAST_PLACEMENT = "NativeGameCenter";

    private GameCenterConstants() {
    }
}
