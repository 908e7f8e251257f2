package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * One row of the settings list (CardContext). A provider builds and binds its own row; rows of
 * providers that are not enabled are left out of the list.
 */
public interface CardProvider {

    boolean isEnabled();

    /**
     * Providers that return the same type must build compatible holders, because the adapter lets
     * the first provider of a type build the holders for all of them.
     */
    int getViewType();

    RecyclerView.ViewHolder onCreateViewHolder(Context context, CardContext adapter, ViewGroup parent);

    void onBindViewHolder(Context context, CardContext adapter, RecyclerView.ViewHolder holder, int position);

    /**
     * Called once the list is destroyed.
     */
    void release();
}
