/*
 * Binds a two-line switch card to the notification flag held by SecurityReportSettings. The
 * subtitle is built on each bind. A click toggles the stored flag, mirrors it into the switch and
 * records an event when the flag is turned off.
 */
package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class SecurityReportItem implements CardProvider {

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
    public void onBindViewHolder(Context context, CardContext adapter, RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SwitchTextHolder) {
            final SwitchTextHolder switchHolder = (SwitchTextHolder) viewHolder;
            switchHolder.titleView.setText(context.getResources().getString(R.string.a95));
            String subtitle = "";
            // When external ads are not to be shown for SecurityReport, a second string is
            // appended after a space; otherwise only the first string is used.
            if (!ExternalAdsUtils.shouldShowExternalAds("SecurityReport")) {
                subtitle = context.getResources().getString(R.string.aci) + " " + context.getResources().getString(R.string.k2);
            } else {
                subtitle = context.getResources().getString(R.string.aci);
            }
            switchHolder.subtitleView.setText(subtitle);
            switchHolder.toggle.setChecked(SecurityReportSettings.isNotificationEnabled());
            switchHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new state is derived from the stored flag rather than the switch, so a
                    // click always inverts the setting even if the switch shows a stale value.
                    boolean open = !SecurityReportSettings.isNotificationEnabled();
                    switchHolder.toggle.setChecked(open);
                    SecurityReportSettings.setNotificationEnabled(open);
                    // Only turning the flag off is logged; turning it on records nothing.
                    if (!open) {
                        EventLogger.logEvent("Setting_CallAss_TurnOff", "SwitchType", "SecurityReport");
                    }
                }
            });
        }
    }

    @Override
    public void release() {
    }
}
