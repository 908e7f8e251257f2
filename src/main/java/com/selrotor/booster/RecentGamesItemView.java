/*
 * Row (type 2) holding a horizontal RecyclerView of recently played games: refreshView takes the
 * List of Game from its item, wraps each as a type 2 GameListItem and replaces the adapter's list.
 * It also tracks window attachment so that reattaching after a detach calls reload.
 */
package com.selrotor.booster;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.talsaria.nativegamecenter.libnativegamecenter.Game;
import com.talsaria.nativegamecenter.libnativegamecenter.GameItemView;

import java.util.ArrayList;
import java.util.List;

public class RecentGamesItemView extends GameItemView {
  private List<Game> games;
  private RecentGamesAdapter adapter;
  /**
   * Starts true so the first attach skips reload; onDetachedFromWindow clears it and nothing sets
   * it back, so each later attach calls reload.
   */
  private boolean attached = true;

  public RecentGamesItemView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(GameCenterRes.layout.recently_games_layout, this);
    RecyclerView recyclerView = (RecyclerView) findViewById(GameCenterRes.id.recently_recycler_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    recyclerView.addItemDecoration(new RecentGamesItemDecoration());
    adapter = new RecentGamesAdapter();
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void refreshView() {
    if (item != null && item.getData() != null) {
      this.games = (List<Game>) item.getData();
      adapter.setItems(getData());
    }
  }

  /**
   * Null or empty data yields an empty list, which clears the strip instead of keeping the old
   * games.
   */
  private List<GameListItem> getData() {
    List<GameListItem> items = new ArrayList<>();
    if (games != null && !games.isEmpty()) {
      for (Game game : games) {
        items.add(new GameListItem(2, game));
      }
    }

    return items;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attached = false;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!attached) {
      reload();
    }
  }

  public void reload() {
    if (games != null && games.isEmpty()) {}
  }

  static class RecentGamesItemDecoration extends RecyclerView.ItemDecoration {
    private RecentGamesItemDecoration() {}

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // Puts a 4.3 dp gap to the left of each game entry, the first included; other views get
      // none.
      if (view instanceof RecentGameItemView) {
        outRect.left = DimensionUtils.dpToPx(4.3f);
      } else {
        outRect.left = 0;
      }
      outRect.top = 0;
      outRect.right = 0;
      outRect.bottom = 0;
    }
  }
}
