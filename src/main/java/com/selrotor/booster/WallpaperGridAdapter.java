/*
 * Shows a two-column grid of wallpapers with a full-width footer row that triggers paging. The
 * adapter builds its own GridLayoutManager, whose span lookup makes the footer span both columns,
 * so the caller must attach getLayoutManager() to the RecyclerView. Binding the footer calls the
 * LoadMoreListener, and the caller replaces the whole list through setWallpapers. Tapping a
 * wallpaper opens the crop screen with that WallpaperInfo.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bridazo.test.module.smartlocker.wallpaper.WallpaperInfo;

import java.util.ArrayList;
import java.util.List;

public class WallpaperGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_ITEM = 0;
    private final int TYPE_FOOTER = 1;
    private GridLayoutManager layoutManager;
    private List<WallpaperInfo> wallpapers;
    private int premiumLimit;
    private int freeLimit;
    private LoadMoreListener loadMoreListener;

    public WallpaperGridAdapter(Context context) {
        wallpapers = new ArrayList<>();
        // The footer takes 2 spans and items take 1, so with 4 wallpapers positions 0 to 3 fill
        // two rows and position 4 fills a row alone.
        GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isFooterPosition(position) ? 2 : 1;
            }
        };
        layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(lookup);
        // Ad limits are read once at construction: hot wallpapers use the premium count, the
        // others the normal count.
        premiumLimit = WallpaperUtils.getHotWallpaperAdsCount();
        freeLimit = WallpaperUtils.getNormalWallpaperAdsCount();
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * An empty list is ignored, so the current wallpapers stay on screen; otherwise the contents
     * are replaced and every row rebinds.
     */
    public void setWallpapers(List<WallpaperInfo> data) {
        if (!data.isEmpty()) {
            wallpapers.clear();
            wallpapers.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_FOOTER ? new FooterViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hn, parent, false))
                    : new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.jm, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The footer is bound when it scrolls into view, which is when more wallpapers are
        // requested; the footer itself has nothing to bind.
        if (isFooterPosition(position)) {
            if (loadMoreListener != null)
                loadMoreListener.onLoadMore();
        } else if (wallpapers.size() != 0) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            holder.container.setVisibility(View.VISIBLE);
            holder.overlay.setVisibility(View.VISIBLE);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wallpapers.size() != 0) {
                        Intent intent = new Intent(holder.thumbnail.getContext(), CropWallpaperActivity.class);
                        intent.putExtra("EXTRA_WALLPAPER_INFO", wallpapers.get(position));
                        holder.thumbnail.getContext().startActivity(intent);
                    }
                }
            });
            // A wallpaper that is unlocked, or whose kind needs no ads, hides the badge; otherwise
            // the badge reads, for example, "1/3" for 1 of 3 ads watched.
            int limit = wallpapers.get(position).isHot ? premiumLimit : freeLimit;
            if (wallpapers.get(position).isUnlocked || limit == 0) {
                holder.container.setVisibility(View.GONE);
            } else {
                holder.sizeText.setText(String.valueOf(wallpapers.get(position).watchedAdsCount) + "/" + String.valueOf(limit));
            }
            // Loads the thumbnail as a bitmap at original size; returning false keeps Glide's
            // default handling, and the overlay hides once the bitmap is ready.
            Glide.with(holder.thumbnail.getContext()).load(wallpapers.get(position).thumbnailUrl)
                    .asBitmap()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.overlay.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer.
        return wallpapers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooterPosition(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isFooterPosition(int position) {
        // Position 0 is never the footer, so an empty list yields one item row rather than a lone
        // footer; with 4 wallpapers the footer is position 4.
        return position > 0 && position == wallpapers.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView sizeText;
        ImageView thumbnail;
        View container;
        View overlay;

        public ItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.acn);
            container.setBackgroundResource(R.drawable.ag);
            sizeText = (TextView) itemView.findViewById(R.id.cn);
            thumbnail = (ImageView) itemView.findViewById(R.id.bcz);
            overlay = itemView.findViewById(R.id.amu);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Called each time the footer row is bound, so it can fire again whenever the footer is
     * rebound.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
