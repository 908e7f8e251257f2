package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of the security ignore list. Taking a row away, by its button or by a swipe, takes the
 * app off the stored ignore list too, so the next scan and install check flag it again.
 */
public class IgnoreListAdapter extends ItemAdapter2<FlexItem> {

    private final Context context;

    public IgnoreListAdapter(List<FlexItem> items, Object listener, Context context) {
        super(items, listener);
        this.context = context;
    }

    @Override
    public void removeItem(int position) {
        FlexItem item = getItem(position);
        if (item instanceof IgnoreListEntry) {
            SecurityProvider.removeAppFromIgnoreList(context, ((IgnoreListEntry) item).packageName);
        }
        super.removeItem(position);
    }

    /** An ignored app: its icon, its name and the button that takes it off the list. */
    public static class IgnoreListEntry extends FlexItem<IgnoreListEntry.Holder> {
        final String appName;
        final String packageName;

        public IgnoreListEntry(String appName, String packageName) {
            this.appName = appName;
            this.packageName = packageName;
            setSwipeable(true);
        }

        @Override
        public int getLayoutId() {
            return R.layout.security_ignore_item;
        }

        @Override
        public Holder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
            return new Holder(inflater.inflate(getLayoutId(), parent, false));
        }

        @Override
        public void bindViewHolder(final ItemAdapter2 adapter, final Holder holder, int position, List payloads) {
            holder.nameView.setText(appName);
            AppIconLoader.createRequest(holder.itemView.getContext()).load(packageName).into(holder.iconView);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = holder.getAdapterPosition();
                    if (current != RecyclerView.NO_POSITION) {
                        adapter.removeItem(current);
                    }
                }
            });
        }

        static class Holder extends RecyclerView.ViewHolder {
            final ImageView iconView;
            final TextView nameView;
            final View removeButton;

            Holder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.security_ignore_icon);
                nameView = (TextView) itemView.findViewById(R.id.security_ignore_name);
                removeButton = itemView.findViewById(R.id.security_ignore_remove);
            }
        }
    }
}
