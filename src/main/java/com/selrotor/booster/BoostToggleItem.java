/*
 * Binds a two-line switch card to the auto-update-virus-database setting kept by SecurityProvider.
 * Each bind reads the stored value into the switch. A click anywhere on the container flips the
 * switch and writes its new state back, so the view and the setting change together.
 */
package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class BoostToggleItem implements CardProvider {

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getViewType() {
        return SwitchTextHolder.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, CardContext adapter, ViewGroup parent) {
        return createHolder(context, adapter, parent);
    }

    public SwitchTextHolder createHolder(Context context, CardContext adapter, ViewGroup parent) {
        return new SwitchTextHolder(SwitchTextHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext adapter, RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SwitchTextHolder) {
            final SwitchTextHolder switchHolder = (SwitchTextHolder) viewHolder;
            switchHolder.titleView.setText(context.getResources().getString(R.string.ac4));
            switchHolder.subtitleView.setText(context.getString(R.string.ac5));
            // Read on every bind, so a rebind after the setting changed elsewhere shows the stored
            // value.
            switchHolder.toggle.setChecked(SecurityProvider.getAutoUpdateVirusDatabase(context));
            switchHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new value comes from the switch, not from a fresh read of the setting.
                    // The switch and the setting stay equal only while nothing else changes the
                    // setting between bind and click.
                    boolean open = !switchHolder.toggle.isChecked();
                    switchHolder.toggle.setChecked(open);
                    SecurityProvider.setAutoUpdateVirusDatabase(context, switchHolder.toggle.isChecked());
                }
            });
        }
    }

    @Override
    public void release() {
    }
}
