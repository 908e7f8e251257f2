/*
 * One app row in the wifi boost list. It wraps a WifiBoostItemData and keeps its own selected
 * flag, shown through a three-state checkbox beside the app icon, the name and an optional size. A
 * checkbox click updates the flag, has the parent group recompute its tri-state and report to its
 * listener, then refreshes the whole adapter so the group row redraws too.
 */
package com.selrotor.booster;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.module.wifi.wifiboost.detail.WifiBoostItemData;
import com.bridazo.test.view.ThreeStatesCheckBox;

import java.util.List;

public class WifiBoostChildItem extends FlexItem<WifiBoostChildItem.ChildViewHolder> implements ChildItem, ExpandableItem {

    private WifiBoostItemData itemData;
    /**
     * Starts true, so every app is included until the user unchecks it.
     */
    private boolean selected = true;
    private WifiBoostGroupItem parentGroup;

    public WifiBoostChildItem(WifiBoostItemData itemData) {
        super();
        this.itemData = itemData;
    }

    public WifiBoostItemData getItemData() {
        return itemData;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void notifyParentGroup() {
        // parentGroup is set only through setHeader, which must run before any checkbox click.
        parentGroup.updateCheckState();
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int getLayoutId() {
        return R.layout.r6;
    }

    @Override
    public WifiBoostChildItem.ChildViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ChildViewHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final ItemAdapter2 adapter, WifiBoostChildItem.ChildViewHolder holder, int position, List payloads) {
        AppIconLoader.createRequest(AppContext2.getContext()).load(itemData.getMemory().getPackageName()).dontAnimate().into(holder.appIcon);
        holder.appNameText.setText(itemData.getMemory().getAppName());
        // A size of zero or less hides the size text instead of showing it.
        if (itemData.getSizeBytes() <= 0) {
            holder.sizeText.setVisibility(View.GONE);
        } else {
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(AppContext2.getContext().getString(R.string.ais, new TransferSpeed(itemData.getSizeBytes()).text));
        }
        // The tag holds the item so the click handler acts on whichever item is bound when the
        // click happens, since holders are reused.
        holder.checkBox.setTag(this);
        // A child shows only 2 (checked) or 0 (unchecked); the partial state 1 is never used for a
        // row.
        holder.checkBox.setCheckedState(selected ? 2 : 0);
        holder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox threeStatesCheckBox, int state) {
                WifiBoostChildItem item = (WifiBoostChildItem) threeStatesCheckBox.getTag();
                // Any state other than 2 deselects the row.
                item.selected = (state == 2);
                item.notifyParentGroup();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean equals(Object inObject) {
        // Identity equality keeps two rows with equal data as separate items.
        return this == inObject;
    }

    @Override
    public boolean filter(String constraint) {
        // No constraint ever matches this row.
        return false;
    }

    @Override
    public ItemParent getHeader() {
        return parentGroup;
    }

    @Override
    public void setHeader(ItemParent parent) {
        // The parent must be a WifiBoostGroupItem, or this cast throws.
        this.parentGroup = (WifiBoostGroupItem) parent;
    }

    public class ChildViewHolder extends BaseViewHolder {

        private ThreeStatesCheckBox checkBox;
        private ImageView appIcon;
        private TextView appNameText;
        private TextView sizeText;

        public ChildViewHolder(final View view, ItemAdapter2 adapter) {
            super(view, adapter);

            checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.bea);
            appIcon = (ImageView) view.findViewById(R.id.beb);
            appNameText = (TextView) view.findViewById(R.id.be_);
            sizeText = (TextView) view.findViewById(R.id.bec);
        }

        @Override
        public void animateIn(List<Animator> holderAnimations, int position, boolean forward) {
            ItemAnimatorHelper.addEntryAnimator(holderAnimations, itemView, adapter.getRecyclerView(), 0.2f);
        }
    }
}
