package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The battery row of the settings list: it opens the battery saver.
 */
public class BatteryCardFactory implements CardProvider {

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getViewType() {
        return SimpleCardHolder.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, CardContext adapter, ViewGroup parent) {
        return new SimpleCardHolder(SimpleCardHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext adapter, RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SimpleCardHolder) {
            SimpleCardHolder cardHolder = (SimpleCardHolder) holder;
            cardHolder.titleView.setText(context.getString(R.string.xp));
            cardHolder.subtitleView.setText("");
            cardHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, BatterySaverActivity.class));
                }
            });
        }
    }

    @Override
    public void release() {
    }
}
