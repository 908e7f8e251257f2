package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings row switching the control center's edge handle on and off; selectable only where the
 * control center may run.
 */
public class ControlCenterItemBinder implements CardProvider {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, CardContext adapter, ViewGroup parent) {
        return new SwitchHolder(SwitchHolder.inflateView(context));
    }

    @Override
    public boolean isEnabled() {
        return ControlCenterConfig.isControlCenterEnabled();
    }

    @Override
    public int getViewType() {
        return SwitchHolder.getLayoutRes();
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext adapter, RecyclerView.ViewHolder holder, int position) {
        final SwitchHolder switchHolder = (SwitchHolder) holder;
        switchHolder.toggle.setChecked(AppSettingsPrefs.getSystemShortcutCenterSwitch(context));
        switchHolder.titleView.setText(context.getResources().getString(R.string.a46));
        switchHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ControlCenterController follows the stored switch and shows or hides its handle.
                switchHolder.toggle.setChecked(!switchHolder.toggle.isChecked());
                AppSettingsPrefs.setSystemShortcutCenterSwitch(context, switchHolder.toggle.isChecked());
                EventLogger.logEvent("ControlCenter_Settings_Switched", "State", String.valueOf(switchHolder.toggle.isChecked()));
            }
        });
    }

    @Override
    public void release() {
    }
}
