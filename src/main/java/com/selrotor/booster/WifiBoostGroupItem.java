/*
 * Single header row of the wifi boost list. It owns the child rows and a tri-state check, where 2
 * means all, 1 means some and 0 means none. Clicking its checkbox pushes the new state onto every
 * child, while a child's click calls updateCheckState to derive the state from the children. Both
 * paths tell the SelectionListener whether nothing is selected, and the adapter is then refreshed.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.ArrayList;
import java.util.List;

public class WifiBoostGroupItem extends FlexItem<WifiBoostGroupItem.GroupViewHolder> implements GroupItem, ItemParent {

    private List<WifiBoostChildItem> children = new ArrayList<>();
    /**
     * Starts at 2 to match the children, which all start selected.
     */
    private int checkState = 2;
    private WifiBoostGroupItem.SelectionListener listener;
    private boolean expanded = true;

    public WifiBoostGroupItem(WifiBoostGroupItem.SelectionListener selectionListener) {
        super();
        setHidden(false);
        setDraggable(false);
        this.listener = selectionListener;
    }

    @Override
    public WifiBoostGroupItem.GroupViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new GroupViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final ItemAdapter2 adapter, WifiBoostGroupItem.GroupViewHolder holder, int position, List payloads) {
        holder.checkBox.setTag(this);
        holder.checkBox.setCheckedState(checkState);
        holder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox threeStatesCheckBox, int state) {
                WifiBoostGroupItem item = (WifiBoostGroupItem) threeStatesCheckBox.getTag();
                item.checkState = state;
                // Any state other than 2 clears every child.
                item.setAllChecked(state == 2);
                // Reports true only for state 0, the case where nothing is selected.
                listener.onSelectionChanged(state == 0);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void setAllChecked(boolean checked) {
        for (WifiBoostChildItem childItem : children) {
            childItem.setSelected(checked);
        }
    }

    public void updateCheckState() {
        // 2 = all checked, 1 = partly checked, 0 = none checked
        checkState = 2;
        // Example: selected, unselected, selected gives enable true and state 1; all unselected
        // gives state 0. With no children, enable stays false, so the state is 0 and the listener
        // is told the selection is empty.
        boolean enable = false;
        for (WifiBoostChildItem childItem : children) {
            if (childItem.isSelected()) {
                enable = true;
            } else {
                checkState = 1;
            }
        }
        if (!enable) {
            checkState = 0;
        }

        listener.onSelectionChanged(!enable);
    }

    @Override
    public int getLayoutId() {
        return R.layout.r5;
    }

    @Override
    public boolean equals(Object inObject) {
        // Any two group items compare equal, which holds here because the list has only one.
        return this == inObject || inObject instanceof WifiBoostGroupItem;
    }

    public void addChild(WifiBoostChildItem item) {
        children.add(item);
    }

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
        // The group is the top level of the list.
        return 0;
    }

    @Override
    public List<WifiBoostChildItem> getSubItems() {
        return children;
    }

    public interface SelectionListener {
        /**
         * True when no child is selected.
         */
        void onSelectionChanged(boolean selectionInGroupEmpty);
    }

    public class GroupViewHolder extends FlexSubViewHolder {

        private ThreeStatesCheckBox checkBox;

        public GroupViewHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);

            checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.be9);
        }

        @Override
        public void animateIn(List<Animator> holderAnimations, int position, boolean forward) {
            ItemAnimatorHelper.addEntryAnimator(holderAnimations, itemView, adapter.getRecyclerView(), 0.2f);
        }

    }
}
