package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the settings list: each SettingsItem shows as a title row followed by the rows of
 * its enabled providers. Which providers are enabled is read once, when the adapter is built;
 * notifyDataSetChanged only rebinds the rows.
 */
public class CardContext extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the section title rows; providers use positive types.
     */
    private static final int TYPE_TITLE = -1;

    private final Context context;
    /**
     * Each row is either a SettingsItem (its title) or a CardProvider.
     */
    private final List<Object> rows = new ArrayList<>();
    private final List<CardProvider> providers = new ArrayList<>();
    private final SparseArray<CardProvider> typeProviders = new SparseArray<>();

    public CardContext(Context context, List<SettingsItem> items) {
        this.context = context;
        for (SettingsItem item : items) {
            List<CardProvider> enabled = new ArrayList<>();
            for (CardProvider provider : item.getProviders()) {
                providers.add(provider);
                if (provider.isEnabled()) {
                    enabled.add(provider);
                }
            }
            if (!enabled.isEmpty() || item.isShownWhenEmpty()) {
                rows.add(item);
                rows.addAll(enabled);
            }
        }
    }

    /**
     * Releases every provider, shown or not.
     */
    public void destroy() {
        for (CardProvider provider : providers) {
            provider.release();
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof SettingsItem) {
            return TYPE_TITLE;
        }
        CardProvider provider = (CardProvider) row;
        int type = provider.getViewType();
        if (typeProviders.get(type) == null) {
            typeProviders.put(type, provider);
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            TextView titleView = new TextView(context);
            int padding = ResourceUtils.dpToPx(context, 16);
            titleView.setPadding(padding, padding, padding, ResourceUtils.dpToPx(context, 8));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            titleView.setTextColor(ThemeUtils.getThemeColor());
            titleView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new TitleHolder(titleView);
        }
        return typeProviders.get(viewType).onCreateViewHolder(context, this, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof SettingsItem) {
            ((TitleHolder) holder).titleView.setText(((SettingsItem) row).getTitleRes());
        } else {
            ((CardProvider) row).onBindViewHolder(context, this, holder, position);
        }
    }

    private static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        TitleHolder(TextView titleView) {
            super(titleView);
            this.titleView = titleView;
        }
    }
}
