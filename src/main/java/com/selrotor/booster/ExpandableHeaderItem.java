package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A group row that heads its own sub items: the adapter shows them below it while it is expanded.
 * Groups start collapsed.
 */
public abstract class ExpandableHeaderItem<VH extends RecyclerView.ViewHolder, S>
        extends FlexItem<VH> implements GroupItem<S>, ItemParent {

    private boolean expanded = false;
    private List<S> subItems = new ArrayList<>();

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getExpansionLevel() {
        return 0;
    }

    @Override
    public List<S> getSubItems() {
        return subItems;
    }

    public int getSubItemsCount() {
        return subItems.size();
    }

    /**
     * Returns null for a position outside the sub items.
     */
    public S getSubItem(int position) {
        return position >= 0 && position < subItems.size() ? subItems.get(position) : null;
    }

    public void addSubItem(S subItem) {
        subItems.add(subItem);
    }

    /**
     * The position of the sub item among the sub items, or -1.
     */
    public int getSubItemIndex(S subItem) {
        return subItems.indexOf(subItem);
    }

    /**
     * Inserts the sub item at the position among the sub items; the caller updates the adapter.
     */
    public void addSubItem(int position, S subItem) {
        subItems.add(position, subItem);
    }
}
