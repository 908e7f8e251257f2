/*
 * Binds a switch card to SecurityProvider's huge-virus-engine setting. A tap does not flip the
 * switch directly but hands control to an AvtEngineUpdater, whose callback result sets both the
 * stored value and the switch state. The updater is kept in a field so release can dismiss its
 * dialogs.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class PermissionToggleItem implements CardProvider {

    private AvtEngineUpdater permissionDialog;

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
            // The title is a format string filled with the literal Max.
            switchHolder.titleView.setText(context.getString(R.string.ac_, "Max"));
            switchHolder.toggle.setChecked(SecurityProvider.getHugeVirusEngine(context));
            switchHolder.container.setAlpha(1.0F);
            switchHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new updater is created on every tap, replacing the previous one in the
                    // field. The context must be an Activity, or this cast throws.
                    permissionDialog = new AvtEngineUpdater((Activity) context, new AvtEngineUpdater.Callback() {
                        @Override
                        public void onResult(boolean successful) {
                            if (successful) {
                                SecurityProvider.setHugeVirusEngine(context, true);
                                switchHolder.toggle.setChecked(true);
                            } else {
                                SecurityProvider.setHugeVirusEngine(context, false);
                                switchHolder.toggle.setChecked(false);
                            }

                        }
                    });
                    // A checked switch leads to close and an unchecked one to open. In both cases
                    // the switch changes only when the callback reports a result.
                    if (switchHolder.toggle.isChecked()) {
                        permissionDialog.close();
                    } else {
                        permissionDialog.open();
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        if (permissionDialog != null) {
            permissionDialog.dismissDialogs();
            permissionDialog = null;
        }
    }
}
