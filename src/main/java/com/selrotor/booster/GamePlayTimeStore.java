/*
 * Keeps last-play times in a shared preferences store: recordPlay writes the current time under a
 * global key and under a key ending in the game's id, and getLastPlayTime reads the per-game key,
 * returning -1 for a game never recorded, which RecentGamesLoader then drops.
 */
package com.selrotor.booster;

import com.talsaria.nativegamecenter.libnativegamecenter.Game;

public class GamePlayTimeStore {
  public static void recordPlay(Game game) {
    PrefsHelper.getInstance("com.abc.gamecenter_games")
        .putLong(
            "PREF_KEY_LAST_PLAY_TIME_ALL",
            System.currentTimeMillis());
    PrefsHelper.getInstance("com.abc.gamecenter_games")
        .putLong(
            "PREF_KEY_LAST_PLAY_TIME_PREFIX" + game.getGameInfo().getId(),
            System.currentTimeMillis());
  }

  public static long getLastPlayTime(Game game) {
    return PrefsHelper.getInstance("com.abc.gamecenter_games")
        .getLong("PREF_KEY_LAST_PLAY_TIME_PREFIX" + game.getGameInfo().getId(), -1L);
  }
}
