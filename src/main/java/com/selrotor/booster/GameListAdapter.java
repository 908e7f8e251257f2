/*
 * Feeds GameListItem rows to a staggered-grid RecyclerView: each item's getType picks the view
 * type, GameItemViewFactory builds the row for that type, and binding hands the item to the row
 * view through setItem. The list belongs to the caller, since setItems stores the reference and
 * addItem and getItems work on that same list.
 */
package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.talsaria.nativegamecenter.libnativegamecenter.GameItemView;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<GameListItem> items = new ArrayList<>();
  private GameItemViewFactory viewFactory = new GameItemViewFactory();

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    GameItemView itemView = viewFactory.createItemView(parent.getContext(), viewType);
    return new GameViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Types 1 to 5 get full-span staggered params so they stretch across all columns; any other
    // type keeps the params it already has and fills one column.
    int viewType = getItemViewType(position);
    if (viewType == 2
        || viewType == 1
        || viewType == 3
        || viewType == 4
        || viewType == 5) {
      StaggeredGridLayoutManager.LayoutParams params =
          new StaggeredGridLayoutManager.LayoutParams(
              StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
              StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
      params.setFullSpan(true);
      holder.itemView.setLayoutParams(params);
    }
    ((GameItemView) holder.itemView).setItem(items.get(position));
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getType();
  }

  public void setItems(List<GameListItem> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  /**
   * pos must lie between 0 and the current size; the insert notification lets the grid animate
   * just the new row rather than rebind everything.
   */
  public void addItem(int pos, GameListItem item) {
    items.add(pos, item);
    notifyItemInserted(pos);
  }

  public List<GameListItem> getItems() {
    return items;
  }

  static class GameViewHolder extends RecyclerView.ViewHolder {
    GameViewHolder(View itemView) {
      super(itemView);
    }
  }
}
