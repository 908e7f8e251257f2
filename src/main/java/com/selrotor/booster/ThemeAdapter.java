/*
 * Feeds a grid of theme thumbnails from a list of AppLockThemeItem. onCreateViewHolder and
 * onBindViewHolder only hand off to createHolder and bindHolder. bindHolder loads each picture
 * with Glide, shows a badge on themes that are not installed, and sends taps to the
 * ThemeClickListener. The list is shared by reference with the caller through setItems, and the
 * caller must call notifyDataSetChanged after swapping it.
 */
package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter {
    private List<AppLockThemeItem> items;
    private Context context;
    private ThemeClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ThemeViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    ThemeAdapter(Context context){
        this.context = context;
    }

    void setItems(List<AppLockThemeItem> items){
        // Keeps the caller's list itself, so later changes the caller makes to it show up after a
        // notify call.
        this.items = items;
    }

    public ThemeViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ix, parent, false));
    }

    public void bindHolder(final ThemeViewHolder holder, int position) {
        final AppLockThemeItem item = items.get(position);
            // The 90 by 150 size goes through AdConfigChecker.toPixels before Glide, so the image
            // is decoded at thumbnail size instead of full resolution.
            Glide.with(context).load(item.picPath).override(AdConfigChecker.toPixels(90), AdConfigChecker.toPixels(150)).into(holder.thumbnail);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, not the bound position, so the index
                    // stays right if items move after binding; a listener must be set before any
                    // tap, since it is used without a check.
                    listener.onItemClick(holder.getAdapterPosition());
                    EventLogger.logEvent("AppLock_Themes_FeaturedTab_Clicked", "Themes", AppLockThemeUtil.extractThemeSuffix(item.packageName));
                }
            });
            // Every bind sets the badge both ways, so a recycled holder never keeps a badge from
            // its last item.
            if (!items.get(position).installed) {
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid can be attached before any items arrive.
        return items == null ? 0 : items.size();
    }

    void setListener(ThemeClickListener listener) {
        this.listener = listener;
    }

    class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView badge;

        private ThemeViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.fp);
            badge = (ImageView) itemView.findViewById(R.id.a21);
        }
    }

    interface ThemeClickListener {
        void onItemClick(int position);
    }
}
