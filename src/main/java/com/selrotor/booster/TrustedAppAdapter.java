/*
 * Feeds a list view with the package names of trusted apps, showing each app's icon and name with
 * a remove button. The adapter keeps its own copy of the list. A tap on a row's remove button
 * deletes that package from TrustedAppStore, reloads the copy from the store, drops packages with
 * no resolvable name and then calls the listener. The listener must call notifyDataSetChanged,
 * because the adapter never does so itself.
 */
package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TrustedAppAdapter extends BaseAdapter {
    /**
     * Private copy of the package names; replaceItems and removeInvalidItems change it in place.
     */
    private final List<String> items;
    private final LayoutInflater inflater;
    private final Context context;
    private final OnItemRemovedListener removeListener;

    public interface OnItemRemovedListener {
        void onItemRemoved();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids; every row reports 0.
        return 0L;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Changes the data without notifying the list view, so the caller must call
     * notifyDataSetChanged afterwards, as TrustedAppDetailActivity.onDeleted does.
     */
    public void replaceItems(List<String> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
    }

    class ViewHolder {
        TextView titleView;
        ImageView iconView;
        AppCompatImageView removeButton;
        RemoveClickListener removeClick;

        private ViewHolder() {
        }
    }

    public TrustedAppAdapter(Context context, List<String> items, OnItemRemovedListener removeListener) {
        this.inflater = LayoutInflater.from(context);
        // Copied into a new list, so replaceItems can clear it without touching the list the
        // caller passed in.
        this.items = new ArrayList<>(items);
        this.removeListener = removeListener;
        this.context = context;
    }

    // Drops packages whose app name can no longer be resolved.
    public void removeInvalidItems() {
        // Matches are collected first and removed afterwards, since removing while indexing
        // forward would skip the element after each removal.
        List<String> invalidItems = new ArrayList<>();
        for (int index = 0; index < this.items.size(); index++) {
            if (TextUtils.isEmpty(AppNameProvider.getInstance().getAppName(this.items.get(index)))) {
                invalidItems.add(this.items.get(index));
            }
        }
        this.items.removeAll(invalidItems);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    public String getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks up its views once and gets one RemoveClickListener that stays with it; a
        // recycled row reuses both from its tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.k2, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.bal);
            holder.titleView = (TextView) convertView.findViewById(R.id.bam);
            holder.removeButton = (AppCompatImageView) convertView.findViewById(R.id.bao);
            holder.removeClick = new RemoveClickListener();
            holder.removeButton.setOnClickListener(holder.removeClick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppIconLoader.createRequest(this.context).load(this.items.get(position)).into(holder.iconView);
        holder.titleView.setText(AppNameProvider.getInstance().getAppName(this.items.get(position)));
        // Rebinding a recycled row moves its listener to the new position, so a tap removes the
        // package shown now rather than the one first bound.
        holder.removeClick.setPosition(position);
        return convertView;
    }

    class RemoveClickListener implements View.OnClickListener {
        /**
         * -1 means not yet bound, and onClick ignores taps until setPosition has run.
         */
        int position = -1;

        private RemoveClickListener() {
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The position is checked against the current count because the list may have shrunk
            // since the row was bound. For example, position 3 in a list now holding 3 items is
            // ignored.
            if (this.position != -1 && TrustedAppAdapter.this.getCount() > this.position) {
                EventLogger.logEvent("DM_Btn_TrustPage_Remove");
                TrustedAppStore.removeTrustedApp(TrustedAppAdapter.this.getItemAt(this.position));
                TrustedAppAdapter.this.replaceItems(TrustedAppStore.getTrustedApps());
                TrustedAppAdapter.this.removeInvalidItems();
                if (TrustedAppAdapter.this.removeListener != null) {
                    TrustedAppAdapter.this.removeListener.onItemRemoved();
                }
            }
        }
    }
}
