/*
 * A checkable app row that holds an icon URL and a name, and belongs to a SelectAllItem group.
 * Binding loads the icon, shows the name and maps the boolean checked flag to checkbox state 2
 * (checked) or 0 (unchecked). A click writes the new state back to the item, asks the group to
 * recompute its three-state header through notifyParent, and then redraws the whole adapter.
 * setHeader has to link the item to its group before any click reaches notifyParent.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.List;

public class AppItem extends FlexItem<AppItem.AppViewHolder> implements ChildItem, ExpandableItem {
    public String iconUrl;
    public String appName;
    private boolean checked;
    /**
     * Set only through setHeader, which casts the header to SelectAllItem, so passing another
     * ItemParent type throws ClassCastException there.
     */
    private SelectAllItem parentGroup;

    public class AppViewHolder extends BaseViewHolder {
        ImageView iconView;
        TextView nameView;
        ThreeStatesCheckBox checkBox;

        public AppViewHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            iconView = (ImageView) view.findViewById(R.id.ee);
            nameView = (TextView) view.findViewById(R.id.fv);
            checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.b5y);
        }

        @Override
        public void animateIn(List<Animator> animators, int position, boolean firstInPage) {
            ItemAnimatorHelper.addEntryAnimator(animators, this.itemView, adapter.getRecyclerView(), 0.2f);
        }

    }

    public AppItem(String icon, String name) {
        // Items start checked, which matches the group's initial state of 2 (all checked).
        checked = true;
        iconUrl = icon;
        appName = name;
    }

    /**
     * Does not notify the group, so SelectAllItem.setAllChecked can change every child without
     * recomputing its own state once per child.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void notifyParent() {
        // setHeader must have been called first. Otherwise parentGroup is null and this throws.
        parentGroup.updateCheckState();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public int getLayoutId() {
        return R.layout.j5;
    }

    @Override
    public AppViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new AppViewHolder(inflater.inflate(getLayoutId(), parent, false),
                adapter);
    }

    @Override
    public void bindViewHolder(final ItemAdapter2 adapter, AppViewHolder holder, final int position, List payloads) {
        AppIconLoader.createRequest(AppContextHolder.getContext())
                .load(iconUrl)
                .dontAnimate()
                .into(holder.iconView);

        holder.nameView.setText(appName);
        // The listener reads the item back from the tag, so it acts on whichever item last bound
        // this recycled checkbox.
        holder.checkBox.setTag(this);
        holder.checkBox.setCheckedState(checked ? 2 : 0);
        holder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox checkBox, int newCheckState) {
                AppItem item = (AppItem) checkBox.getTag();
                // Only state 2 counts as checked. Any other state, including the partial state 1,
                // leaves the item unchecked.
                item.checked = newCheckState == 2;
                item.notifyParent();
                // A full refresh is needed because the group header's checkbox must redraw with
                // the state that notifyParent just recomputed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // An item is equal only to itself.
        return this == o;
    }

    @Override
    public ItemParent getHeader() {
        return this.parentGroup;
    }

    @Override
    public void setHeader(ItemParent parent) {
        this.parentGroup = (SelectAllItem) parent;
    }

    @Override
    public boolean filter(String query) {
        return false;
    }
}
