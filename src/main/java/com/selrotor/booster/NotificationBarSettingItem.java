/*
 * Provides the settings row that turns the smart dock notification bar on and off. The list
 * adapter asks it for a view type and a holder, then binds the holder. Binding loads the toggle
 * from SmartDockPrefs and writes it back on each tap. SmartDockNotification watches the same
 * preference through the observer it registers with SmartDockPrefs.
 */
package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class NotificationBarSettingItem implements CardProvider {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, CardContext adapter, ViewGroup parent) {
        return createHolder(context, adapter, parent);
    }

    @Override
    public boolean isEnabled() {
        // Reports the row as enabled only when the smart dock is supported on this device.
        return SmartDockCompat.isSmartDockSupported();
    }

    @Override
    public int getViewType() {
        // The shared switch layout resource is also the view type, so RecyclerView may hand this
        // row a holder recycled from any other SwitchHolder row.
        return SwitchHolder.getLayoutRes();
    }

    public SwitchHolder createHolder(Context context, CardContext adapter, ViewGroup parent) {
        return new SwitchHolder(SwitchHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(Context context, CardContext adapter, RecyclerView.ViewHolder holder, int position) {
        SwitchHolder switchHolder = (SwitchHolder) holder;

        // The state is read from preferences on every bind, so a recycled holder never keeps
        // another row's state.
        switchHolder.toggle.setChecked(SmartDockPrefs.isNotificationEnabled());

        switchHolder.titleView.setText(context.getResources().getString(R.string.acw));

        switchHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch flips first and its new state is then stored. An event is tracked
                // only when the switch ends up off, so turning it on is not recorded.
                switchHolder.toggle.setChecked(!switchHolder.toggle.isChecked());
                SmartDockPrefs.setNotificationEnabled(switchHolder.toggle.isChecked());
                if (!switchHolder.toggle.isChecked()) {
                    EventTracker.trackEvent("SmartDock_NotiBar_Closed");
                }
            }
        });
    }

    @Override
    public void release() {

    }
}
