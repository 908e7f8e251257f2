/*
 * A group header that owns a list of AppItem rows and shows a three-state select-all checkbox. A
 * click on the header stores the new state, sets every child to match, tells the listener whether
 * nothing is selected and redraws the adapter. A child click goes the other way: the child calls
 * updateCheckState through notifyParent, and the group recomputes its state from its children. The
 * group starts all checked and expanded, and it can't be dragged or swiped. addItem does not link
 * the child back to the group, so each child also needs setHeader with this group.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.ArrayList;
import java.util.List;

public class SelectAllItem extends FlexItem<SelectAllItem.SelectAllViewHolder> implements GroupItem, ItemParent {

    /**
     * Called from both the header click and updateCheckState without a null check, so the
     * constructor has to receive a non-null listener.
     */
    private SelectionListener listener;
    private List<AppItem> items;
    /**
     * Holds 0 (none checked), 1 (partial) or 2 (all checked); it starts at 2 to match the AppItem
     * default of checked.
     */
    private int checkState;
    private boolean expanded;

    public class SelectAllViewHolder extends FlexSubViewHolder {
        View divider;
        TextView titleView;
        ThreeStatesCheckBox checkBox;

        public SelectAllViewHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            divider = view.findViewById(R.id.a7v);
            titleView = (TextView) view.findViewById(R.id.a9p);
            checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.a9l);
        }

        @Override
        public void animateIn(List<Animator> animators, int position, boolean firstInPage) {
            ItemAnimatorHelper.addEntryAnimator(animators, this.itemView, adapter.getRecyclerView(), 0.2f);

        }
    }

    public interface SelectionListener {
        void onNoneSelectedChanged(boolean noneSelected);
    }
    public SelectAllItem(SelectionListener listener) {
        this.items = new ArrayList<>();
        this.checkState = 2;
        this.expanded = true;
        setDraggable(false);
        setSwipeable(false);
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        // createViewHolder does not use this id; it inflates R.layout.j4 directly.
        return super.getLayoutId();
    }

    @Override
    public SelectAllViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new SelectAllViewHolder(inflater.inflate(R.layout.j4, parent, false),
                adapter);
    }

    @Override
    public void bindViewHolder(final ItemAdapter2 adapter, SelectAllViewHolder holder, int position, List payloads) {
        holder.checkBox.setTag(this);
        holder.checkBox.setCheckedState(checkState);
        holder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox checkBox, int newCheckState) {
                SelectAllItem item = (SelectAllItem) checkBox.getTag();
                // Stores the clicked state as given. Every state other than 2 unchecks all
                // children.
                item.checkState = newCheckState;
                item.setAllChecked(newCheckState == 2);
                // Reports "none selected" only for state 0.
                listener.onNoneSelectedChanged(newCheckState == 0);
                adapter.notifyDataSetChanged();
            }
        });
        // The divider is hidden on every bind.
        holder.divider.setVisibility(View.GONE);
    }

    public void setAllChecked(boolean checked) {
        for (AppItem item : items) {
            item.setChecked(checked);
        }
    }

    // 2: all checked, 1: partially checked, 0: none checked
    public void updateCheckState() {
        // Starts at 2, drops to 1 at the first unchecked child and becomes 0 if no child is
        // checked. Example: checked, unchecked, checked gives 1. An empty list also gives 0 and
        // reports none selected.
        checkState = 2;
        boolean noneChecked = true;
        for (AppItem item : items) {
            if (item.isChecked()) {
                noneChecked = false;
            } else {
                checkState = 1;
            }
        }
        if (noneChecked) {
            checkState = 0;
        }
        listener.onNoneSelectedChanged(noneChecked);
    }

    @Override
    public List<AppItem> getSubItems() {
        return items;
    }

    @Override
    public boolean equals(Object o) {
        // Any SelectAllItem equals any other, so equality lookups treat all groups as one item.
        return this == o || o instanceof SelectAllItem;
    }

    public void addItem(AppItem item) {
        this.items.add(item);
    }

    @Override
    public boolean isExpanded() {
        return this.expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getExpansionLevel() {
        // The group sits at the top level, 0, of the expandable hierarchy.
        return 0;
    }
}
