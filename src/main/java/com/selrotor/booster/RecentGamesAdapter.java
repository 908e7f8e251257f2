/*
 * Adapter for the recent-games strip: every row is a RecentGameItemView whatever its view type,
 * and binding passes the GameListItem to it through setItem.
 */
package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.talsaria.nativegamecenter.libnativegamecenter.GameItemView;

import java.util.ArrayList;
import java.util.List;

public class RecentGamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<GameListItem> items = new ArrayList<>();

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecentGameItemView gameItemView = new RecentGameItemView(parent.getContext());
    return new RecentGamesViewHolder(gameItemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((GameItemView) holder.itemView).setItem(items.get(position));
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Returns the stored type, 2 for lists built by RecentGamesItemView, though onCreateViewHolder
   * ignores it.
   */
  @Override
  public int getItemViewType(int position) {
    return items.get(position).getType();
  }

  /**
   * Keeps the given list itself rather than a copy and rebinds every row; RecentGamesItemView
   * passes a fresh list on each refresh.
   */
  public void setItems(List<GameListItem> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  static class RecentGamesViewHolder extends RecyclerView.ViewHolder {
    RecentGamesViewHolder(View itemView) {
      super(itemView);
    }
  }
}
