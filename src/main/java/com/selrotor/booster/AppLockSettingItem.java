package com.selrotor.booster;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings card that opens app lock: its lock list once set up, else its set-up entrance.
 */
public class AppLockSettingItem implements CardProvider {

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
    public void onBindViewHolder(final Context context, CardContext adapter, RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SimpleCardHolder) {
            SimpleCardHolder holder = (SimpleCardHolder) viewHolder;
            holder.titleView.setText(context.getString(R.string.adc));
            holder.subtitleView.setText("");
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The settings list is an activity, as app lock's own screens expect.
                    if (context instanceof Activity) {
                        FeatureLauncher.startAppLock((Activity) context);
                    }
                }
            });
        }
    }

    @Override
    public void release() {
    }
}
