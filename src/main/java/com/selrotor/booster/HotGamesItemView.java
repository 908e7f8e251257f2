/*
 * Row (type 4) that lays out its games as a vertical stack of full-width NormalGameItemView cards
 * inside one LinearLayout.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talsaria.nativegamecenter.libnativegamecenter.Game;
import com.talsaria.nativegamecenter.libnativegamecenter.GameItemView;

import java.util.ArrayList;

public class HotGamesItemView extends GameItemView {
  private LinearLayout container;

  public HotGamesItemView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(GameCenterRes.layout.hot_games_view, this);
    container = (LinearLayout) findViewById(GameCenterRes.id.content_layout);
  }

  @Override
  public void refreshView() {
    if (item != null && item.getData() != null) {
      // The item data must be an ArrayList of Game; old cards are removed first so rebinding the
      // same row does not stack duplicates. Each card is filled through setData, which skips a
      // null game but still leaves an empty card in the stack.
      final ArrayList<Game> games = (ArrayList<Game>) item.getData();
      container.removeAllViews();
      for (int i = 0; i < games.size(); i++) {
        Game game = games.get(i);
        NormalGameItemView view = new NormalGameItemView(getContext());
        view.setData(game);
        addCard(view);
      }
    }
  }

  private void addCard(View card) {
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    container.addView(card, params);
  }
}
