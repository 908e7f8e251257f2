package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings row (Charging group) with the smart charging switch: while it is on, the charging
 * screen opens when the screen goes off on the charger. Turning it on also turns the charging
 * report on (AppSettingsPrefs.setSmartChargingSwitch).
 */
public class RecommendToggleDelegate implements CardProvider {

    /**
     * The module recorded as the last to set the switch; the charging alert records 2.
     */
    private static final int MODULE_TYPE_SETTINGS = 1;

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
        switchHolder.titleView.setText(R.string.smart_charging_switch);
        switchHolder.toggle.setChecked(AppSettingsPrefs.getSmartChargingSwitch(context));
        switchHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchHolder.toggle.setChecked(!switchHolder.toggle.isChecked());
                AppSettingsPrefs.setSmartChargingSwitch(context, switchHolder.toggle.isChecked(), MODULE_TYPE_SETTINGS);
            }
        });
    }

    @Override
    public void release() {
    }
}
