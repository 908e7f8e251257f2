package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings card that puts a One-Tap Boost icon on the home screen. The icon starts
 * OneTapBoostActivity, which boosts without opening the app's main screen.
 */
public class SettingsShortcutItem implements CardProvider {

    private static final String SHORTCUT_ID = "one_tap_boost_shortcut_id";
    // Named rather than referenced: the boost screen comes with the memory boost feature.
    private static final String ONE_TAP_BOOST_ACTIVITY = "com.bridazo.test.module.onetapboost.OneTapBoostActivity";

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getViewType() {
        return SimpleCardHolder.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, CardContext adapter, ViewGroup parent) {
        return new SimpleCardHolder(SimpleCardHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext adapter, RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SimpleCardHolder) {
            SimpleCardHolder holder = (SimpleCardHolder) viewHolder;
            holder.titleView.setText(context.getString(R.string.settings_one_tap_boost_shortcut));
            holder.subtitleView.setText(context.getString(R.string.settings_one_tap_boost_shortcut_summary));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addShortcut(context);
                }
            });
        }
    }

    @Override
    public void release() {
    }

    private static void addShortcut(Context context) {
        String label = context.getString(R.string.one_tap_boost);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, ONE_TAP_BOOST_ACTIVITY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutHelper.createShortcut(context, SHORTCUT_ID, R.mipmap.r, label, intent);
        } else {
            // Older launchers take the legacy broadcast; "duplicate" false keeps a single icon.
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra("duplicate", false);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.mipmap.r));
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            context.sendBroadcast(install);
        }
    }
}
