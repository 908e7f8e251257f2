/*
 * Contract DonePageAdapter uses to map view types, create and bind holders, drop cards whose
 * isValid is false and release removed cards.
 */
package com.selrotor.booster;

import android.content.Context;
import android.view.ViewGroup;

public interface DonePageCard<VH extends BaseCardViewHolder> {
    public int getViewType();
    public VH createItemViewHolder(Context context, DonePageAdapter adapter, ViewGroup parent);
    public void bindItemViewHolder(Context context, DonePageAdapter adapter, BaseCardViewHolder holder, int position);
    public void release();
    public String getName();
    public boolean isValid();
}
