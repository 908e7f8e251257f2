package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The first row of the settings' About section: the app's name and version; it opens the about
 * page.
 */
public class AppHeaderCard implements CardProvider {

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
        if (!(viewHolder instanceof SimpleCardHolder)) {
            return;
        }
        SimpleCardHolder holder = (SimpleCardHolder) viewHolder;
        holder.titleView.setText(R.string.app_name);
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed; the version is left blank if not.
        }
        holder.subtitleView.setText(context.getString(R.string.app_detail_version, version));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, AboutActivity.class));
            }
        });
    }

    @Override
    public void release() {
    }
}
