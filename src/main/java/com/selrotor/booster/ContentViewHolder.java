/*
 * Holds a RecyclerView item whose FrameLayout container is looked up once, when the holder is
 * created, so custom layouts can be placed into it.
 */
package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 自定义样式布局ViewHolder
 */
public class ContentViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout container;

    public ContentViewHolder(View itemView) {
        super(itemView);
        container = (FrameLayout) itemView.findViewById(R.id.bn);
    }
}
