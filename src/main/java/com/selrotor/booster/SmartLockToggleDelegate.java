package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings row (Charging group) with the smart locker switch: while it is on, the locker screen
 * opens each time the screen goes off.
 */
public class SmartLockToggleDelegate implements CardProvider {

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
        return new SwitchHolder(SwitchHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext adapter, RecyclerView.ViewHolder holder, int position) {
        final SwitchHolder switchHolder = (SwitchHolder) holder;
        switchHolder.titleView.setText(R.string.smart_locker_switch);
        // Read back on every bind, since the remote force state may have changed the switch.
        switchHolder.toggle.setChecked(AppSettingsPrefs.getSmartLockerSwitch(context));
        switchHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchHolder.toggle.setChecked(!switchHolder.toggle.isChecked());
                AppSettingsPrefs.setSmartLockerSwitch(context, switchHolder.toggle.isChecked());
            }
        });
    }

    @Override
    public void release() {
    }
}
