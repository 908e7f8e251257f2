package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings switch for cleaning an app's APK file once the app is installed (the APK removal
 * switch in AppSettingsPrefs; on unless the user turns it off).
 */
public class AppInstallSettingItem implements CardProvider {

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
            holder.titleView.setText(context.getString(R.string.settings_apk_removal));
            holder.subtitleView.setText(context.getString(R.string.settings_apk_removal_summary));
            holder.toggle.setChecked(AppSettingsPrefs.getApkRemovalSwitch(context));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.toggle.setChecked(!holder.toggle.isChecked());
                    AppSettingsPrefs.setApkRemovalSwitch(context, holder.toggle.isChecked());
                }
            });
        }
    }

    @Override
    public void release() {
    }
}
