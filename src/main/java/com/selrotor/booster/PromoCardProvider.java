/*
 * Card provider for a recycler list. It is always enabled and returns the simple card's layout
 * resource id as its view type. It binds a card with a fixed title, an empty subtitle and a click
 * that opens MemoryBoostEntryActivity.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class PromoCardProvider implements CardProvider {

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getViewType() {
        return SimpleCardHolder.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final Context context,
                                                    final CardContext cardContext, ViewGroup viewGroup) {
        // Delegates to newHolder, which builds a SimpleCardHolder around a freshly inflated view.
        return newHolder(context, cardContext, viewGroup);
    }

    public SimpleCardHolder newHolder(Context context, CardContext cardContext, ViewGroup viewGroup) {
        return new SimpleCardHolder(SimpleCardHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext cardContext, RecyclerView.ViewHolder viewHolder, int i) {
        // Holders of any other type are left unbound.
        if (viewHolder instanceof SimpleCardHolder) {
            SimpleCardHolder simpleCardHolder = (SimpleCardHolder) viewHolder;
            simpleCardHolder.titleView.setText(context.getResources().getString(R.string.u6));
            // Clearing the subtitle on every bind removes any text a recycled holder may still
            // show.
            simpleCardHolder.subtitleView.setText("");
            simpleCardHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, MemoryBoostEntryActivity.class));
                }
            });
        }
    }

    @Override
    public void release() {
    }

}
