/*
 * Builds the recent-games list: loads all games, keeps those with a recorded play time, sorts them
 * by that time and caps the result at ten.
 */
package com.selrotor.booster;

import android.content.Context;

import com.talsaria.nativegamecenter.libnativegamecenter.Game;

import java.util.ArrayList;
import java.util.List;

public class RecentGamesLoader {
  public static List<Game> getRecentGames(Context context) {
    final List<Game> games = Game.loadGames(context);
    List<Game> recentPlayedGames = new ArrayList<>();
    List<Long> recentPlayedGameTimes = new ArrayList<>();
    for (Game game : games) {
      Long time = GamePlayTimeStore.getLastPlayTime(game);
      // getLastPlayTime returns -1 for unplayed games, so only recorded games are kept; the two
      // lists stay index-aligned.
      if (time > 0) {
        recentPlayedGames.add(game);
        recentPlayedGameTimes.add(time);
      }
    }
    // Bubble sort by last play time, most recent first.
    for (int i = 0; i < recentPlayedGames.size(); i++) {
      for (int j = 0; j < recentPlayedGames.size() - 1 - i; j++) {
        if (recentPlayedGameTimes.get(j) < recentPlayedGameTimes.get(j + 1)) {
          // Swaps neighbors by removing at j and inserting after it: times 5 and 9 at j=0 become 9
          // and 5. Both lists move the same way to stay aligned.
          recentPlayedGameTimes.add(j + 1, recentPlayedGameTimes.remove(j));
          recentPlayedGames.add(j + 1, recentPlayedGames.remove(j));
        }
      }
    }
    if (recentPlayedGames.size() > 10) {
      // Copies the sublist so the returned list does not share storage with the longer one.
      recentPlayedGames = new ArrayList<>(recentPlayedGames.subList(0, 10));
    }
    return recentPlayedGames;
  }
}
