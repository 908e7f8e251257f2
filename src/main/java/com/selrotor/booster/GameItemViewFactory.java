/*
 * Maps a list view type to a new row view: 1 title, 2 recent games, 3 top games, 4 hot games, 5
 * spacer. Any other type returns null, so callers must pass only these five.
 */
package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.talsaria.nativegamecenter.libnativegamecenter.GameItemView;

public class GameItemViewFactory {
  public GameItemView createItemView(Context context, int type) {
    GameItemView view = null;
    switch (type) {
      case 1:
        view = new TopTitleItemView(context);
        break;
      case 2:
        view = new RecentGamesItemView(context);
        break;
      case 3:
        view = new TopGamesItemView(context);
        break;
      case 4:
        view = new HotGamesItemView(context);
        break;
      // Spacer row: an anonymous view with nothing to bind, full width, 10.7 dp tall and a fixed
      // background color.
      case 5:
        view =
            new GameItemView(context) {
              @Override
              public void refreshView() {}
            };
        view.setLayoutParams(
            new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(10.7f)));
        view.setBackgroundColor(0xfff3f3f3);
    }

    return view;
  }
}
