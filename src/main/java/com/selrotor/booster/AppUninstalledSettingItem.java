package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings switch for cleaning the files an app leaves behind once it is uninstalled (the
 * residual junk switch in AppSettingsPrefs; on unless the user turns it off).
 */
public class AppUninstalledSettingItem implements CardProvider {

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
        return new SwitchTextHolder(SwitchTextHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext adapter, RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SwitchTextHolder) {
            final SwitchTextHolder holder = (SwitchTextHolder) viewHolder;
            holder.titleView.setText(context.getString(R.string.settings_residual_junk));
            holder.subtitleView.setText(context.getString(R.string.settings_residual_junk_summary));
            holder.toggle.setChecked(AppSettingsPrefs.getResidualJunkSwitch(context));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.toggle.setChecked(!holder.toggle.isChecked());
                    AppSettingsPrefs.setResidualJunkSwitch(context, holder.toggle.isChecked());
                }
            });
        }
    }

    @Override
    public void release() {
    }
}
