package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * One row of an ItemAdapter2 list. The item builds and binds its own holder, and its layout id
 * doubles as the row's view type, so items sharing a layout must build compatible holders.
 */
public abstract class FlexItem<VH extends RecyclerView.ViewHolder> {

    private boolean hidden = false;
    private boolean selectable = true;
    private boolean draggable = false;
    private boolean swipeable = false;

    /**
     * A hidden item stays in its group but is left out when the group is expanded.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Only swipeable items can be swiped away once the adapter has swiping enabled.
     */
    public boolean isSwipeable() {
        return swipeable;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    /**
     * The row layout. The adapter also uses it as the view type.
     */
    public int getLayoutId() {
        return 0;
    }

    public abstract VH createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent);

    public abstract void bindViewHolder(ItemAdapter2 adapter, VH holder, int position, List payloads);
}
