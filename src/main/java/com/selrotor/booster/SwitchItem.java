/*
 * Binds a single-line switch card to SecurityProvider's real-time protection setting. Each bind
 * loads the stored value into the switch, and a click flips the switch and stores its new state.
 */
package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class SwitchItem implements CardProvider {

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getViewType() {
        return SwitchHolder.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, CardContext adapter, ViewGroup parent) {
        return createHolder(context, adapter, parent);
    }

    public SwitchHolder createHolder(Context context, CardContext adapter, ViewGroup parent) {
        return new SwitchHolder(SwitchHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext adapter, RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SwitchHolder) {
            final SwitchHolder switchHolder = (SwitchHolder) viewHolder;
            switchHolder.titleView.setText(context.getResources().getString(R.string.acg));
            switchHolder.toggle.setChecked(SecurityProvider.getRealTimeProtectionSwitch(context));
            // Full opacity is set on every bind because this holder type is also used by
            // PermissionToggleItem, and a recycled holder might arrive with a different alpha.
            switchHolder.container.setAlpha(1.0F);
            switchHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The switch is the source of truth here: its flipped value is what gets
                    // saved.
                    switchHolder.toggle.setChecked(!switchHolder.toggle.isChecked());
                    SecurityProvider.setRealTimeProtectionSwitch(context, switchHolder.toggle.isChecked());

                }
            });
        }
    }

    @Override
    public void release() {
    }
}
