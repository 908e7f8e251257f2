/*
 * List row that keeps the Game from its item; GameListDecoration recognizes this type to anchor
 * the background bitmap and to give span-based side padding.
 */
package com.selrotor.booster;

import com.talsaria.nativegamecenter.libnativegamecenter.Game;
import com.talsaria.nativegamecenter.libnativegamecenter.GameItemView;

public class GameItemPlaceholderView extends GameItemView {
  private Game game;

  @Override
  public void refreshView() {
    if (item != null && item.getData() != null) {
      game = (Game) item.getData();
      refresh();
    }
  }

  private void refresh() {}

  protected GameItemPlaceholderView() {
    super(null);
  }
}
