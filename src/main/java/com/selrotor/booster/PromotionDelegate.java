/*
 * Supplies a recommendation card that appears only while the charging report feature is enabled.
 * It inflates a SimpleCardHolder, binds a fixed title with no subtitle, and makes a tap open
 * ProtectionSettingsActivity. It holds no state, so release does nothing.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class PromotionDelegate implements CardProvider {

    @Override
    public boolean isEnabled() {
        return ChargingReportFeature.isEnabled();
    }

    @Override
    public int getViewType() {
        // The view type is the holder's layout resource id, keeping it distinct from other card
        // types.
        return SimpleCardHolder.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final Context context, CardContext cardContext, ViewGroup parent) {
        return createViewHolder(context, cardContext, parent);
    }

    public SimpleCardHolder createViewHolder(final Context context, CardContext cardContext, ViewGroup parent) {
        return new SimpleCardHolder(SimpleCardHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext cardContext, RecyclerView.ViewHolder viewHolder, int position) {
        // Holders of other types are left untouched.
        if (viewHolder instanceof SimpleCardHolder) {
            SimpleCardHolder holder = (SimpleCardHolder) viewHolder;
            holder.titleView.setText(context.getResources().getString(R.string.h8));
            // Clears the subtitle so a reused holder shows none.
            holder.subtitleView.setText(null);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ProtectionSettingsActivity.class));
                }
            });
        }
    }

    @Override
    public void release() {

    }

}
