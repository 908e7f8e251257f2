/*
 * Feeds a list view with sidebar rows of two kinds, feature rows and dividers, from a list the
 * caller supplies. Each SidebarItem's viewType picks the row kind (0 for feature, 1 for divider).
 * getViewTypeCount tells the list view there are two kinds, so recycled views are only handed back
 * for rows of the same kind. Feature rows cache their child views in an ItemViewHolder stored as
 * the view's tag, while divider rows are disabled and cannot be clicked.
 */
package com.selrotor.booster;

import android.content.Context;
import android.graphics.Color;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SidebarAdapter extends BaseAdapter {
    /**
     * Mutable row model. The red-dot and red-text flags are cleared in place after a click; the
     * other fields are fixed at construction.
     */
    public static class SidebarItem {
        private int iconRes;
        public String title;
        private int viewType;
        private int itemId;
        private boolean hasRedDot;
		private boolean textRed;

        // Divider entry
        public SidebarItem() {
            // The other fields keep their defaults, so a divider's id is 0 and its title is null.
            this.viewType = 1;
        }

        public SidebarItem(int iconRes, String title, int itemId, boolean hasRedDot, boolean textRed) {
            this.iconRes = iconRes;
            this.title = title;
            this.itemId = itemId;
            this.viewType = 0;
            this.hasRedDot = hasRedDot;
		this.textRed = textRed;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public int getViewType() {
            return viewType;
        }

        /**
         * Feature id that keys the factory's maps and launch switch; it is also what getItemId
         * returns.
         */
        public int getItemId2() {
            return itemId;
        }

        public void setHasRedDot(boolean hasRedDot) {
            this.hasRedDot = hasRedDot;
        }

        public boolean isHasRedDot() {
            return hasRedDot;
        }
		public void setTextRed(boolean textRed) {
            this.textRed = textRed;
        }
		 public boolean isTextRed() {
            return textRed;
        }
	}

    private Context context;
    private List<SidebarItem> items;

    public SidebarAdapter(Context context, List<SidebarItem> items){
        this.context = context;
        this.items = items;
    }

    /**
     * Swaps the list reference only; the caller must notify the adapter for the list view to
     * redraw.
     */
    public void setItems(List<SidebarItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return itemAt(position).getItemId2();
    }

    public SidebarItem itemAt(int position){
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct viewType values, since the list view recycles by type
        // index and expects each index to be below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return itemAt(position).getViewType();
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).getViewType() == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SidebarItem item = itemAt(position);

        ItemViewHolder itemViewHolder;
        View itemView;

        // 0: feature item, 1: divider
        switch (item.getViewType()) {
        case 0:
            if (convertView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.qc, null);
                itemViewHolder = new ItemViewHolder();

                itemViewHolder.iconView = (ImageView) itemView.findViewById(R.id.acm);
                itemViewHolder.titleView = (TextView) itemView.findViewById(R.id.ad3);
                itemViewHolder.redDotView = (ImageView) itemView.findViewById(R.id.atr);

                itemView.setTag(itemViewHolder);
            } else {
                itemView = convertView;
                // A recycled view here always came from a type-0 row, so its tag is the holder set
                // above.
                itemViewHolder = (ItemViewHolder) itemView.getTag();
            }

            VectorDrawableCompat icon = VectorDrawableCompat.create(context.getResources(), item.getIconRes(), null);
            itemViewHolder.iconView.setBackgroundDrawable(icon);
		// Red titles use #f44336; all others use black at alpha 0xDE, about 87% opacity.
		itemViewHolder.titleView.setTextColor(item.isTextRed()? Color.parseColor("#f44336"):Color.parseColor("#DE000000"));    
		itemViewHolder.titleView.setText(item.getTitle());
            // GONE removes the dot from the layout instead of leaving blank space.
            itemViewHolder.redDotView.setVisibility(item.isHasRedDot() ? View.VISIBLE : View.GONE);
            break;
        case 1:
            if (convertView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.qd, null);
            } else {
                itemView = convertView;
            }
            break;
        default:
            // Any other view type returns the recycled view as it is, which may be null.
            itemView = convertView;
            break;
        }

        return itemView;
    }

    final class ItemViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public ImageView redDotView;

        private ItemViewHolder() {
        }
    }
}
