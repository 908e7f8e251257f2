package com.selrotor.booster;

import android.view.View;

/**
 * Holder for a group row: a click on the row expands or collapses the group's sub items before
 * the click is reported to the item click listener.
 */
public class FlexSubViewHolder extends BaseViewHolder {

    public FlexSubViewHolder(View view, ItemAdapter2 adapter) {
        super(view, adapter);
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        if (position >= 0) {
            if (adapter.isExpanded(position)) {
                collapseView(position);
            } else {
                expandView(position);
            }
        }
        super.onClick(view);
    }

    protected void expandView(int position) {
        adapter.expand(position);
    }

    protected void collapseView(int position) {
        adapter.collapse(position);
    }
}
