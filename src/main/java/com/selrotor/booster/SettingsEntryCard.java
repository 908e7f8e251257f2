package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings card for the app language: it shows the language in use, in that language, and opens
 * LanguageSelectActivity. The list rebinds on resume, so a new choice shows on return.
 */
public class SettingsEntryCard implements CardProvider {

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
            holder.titleView.setText(context.getString(R.string.settings_language));
            holder.subtitleView.setText(LanguageUtils.getLanguageDisplayName(LanguageUtils.getLanguageCode()));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, LanguageSelectActivity.class));
                }
            });
        }
    }

    @Override
    public void release() {
    }
}
