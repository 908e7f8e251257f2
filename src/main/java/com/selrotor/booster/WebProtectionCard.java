/*
 * Supplies a card with a switch that turns web protection on or off. The card is enabled only when
 * isFeatureSupported and an API level below 23 both hold. When bound, it shows the state from
 * WebProtectionUtils.isEnabled and handles taps anywhere on the card. On API 23 or later with the
 * accessibility service off, it asks for the permission step before the web switch is saved.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WebProtectionCard implements CardProvider {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, CardContext cardContext, ViewGroup parent) {
        return inflateHolder(context, cardContext, parent);
    }

    @Override
    public boolean isEnabled() {
        return isFeatureEnabled() && WebProtectionUtils.isBelowMarshmallow();
    }

    private boolean isFeatureEnabled() {
        return isFeatureSupported();
    }

    public static boolean isFeatureSupported() {
        return false;
    }

    @Override
    public int getViewType() {
        return SwitchHolder.getLayoutRes();
    }

    public SwitchHolder inflateHolder(Context context, CardContext cardContext, ViewGroup parent) {
        // The parent and card context are not used; the view comes from SwitchHolder.
        return new SwitchHolder(SwitchHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext cardContext, RecyclerView.ViewHolder holder2, int position) {
        // Holders of other types are left as they are.
        if (holder2 instanceof SwitchHolder) {
            final SwitchHolder holder = (SwitchHolder) holder2;
            holder.titleView.setText(context.getText(R.string.xt));
            holder.container.setAlpha(1.0f);
            holder.toggle.setChecked(WebProtectionUtils.isEnabled());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    // The toggle flips before the checks, so every later read of isChecked sees
                    // the new state.
                    holder.toggle.setChecked(!holder.toggle.isChecked());
                    // The new state is saved directly below API 23, when the accessibility service
                    // is on, or when the stored switch was already on, as when turning it off.
                    if (Build.VERSION.SDK_INT < 23 || PermissionHelper.isAccessibilityEnabled() || AppSettingsPrefs.getWebProtectionSwitch(context)) {
                        AppSettingsPrefs.setWebProtectionSwitch(context, holder.toggle.isChecked());
                        return;
                    }
                    // Otherwise the new state goes to the real-time protection switch first. The
                    // web switch is written only if the user continues in the dialog, where the
                    // toggle flips back before saving and the list page is opened.
                    SecurityProvider.setRealTimeProtectionSwitch(context, holder.toggle.isChecked());
                    Runnable continueAction = new Runnable() {
                        @Override
                        public void run() {
                            holder.toggle.setChecked(!holder.toggle.isChecked());
                            AppSettingsPrefs.setWebProtectionSwitch(context, holder.toggle.isChecked());
                            context.startActivity(new Intent(context, RecyclerListActivity.class).addFlags(603979776));
                        }
                    };
                    // context must be a BoosterBaseActivity here or the cast throws. No cancel
                    // action is given, so cancelling leaves the stored web switch unchanged.
                    WebProtectionUtils.showPermissionDialog((BoosterBaseActivity) context, continueAction, null);
                }
            });
        }
    }

    @Override
    public void release() {
    }
}
