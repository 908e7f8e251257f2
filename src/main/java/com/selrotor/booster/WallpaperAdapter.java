/*
 * Feeds a RecyclerView the saved wallpapers, with a fixed "add" tile at index 0 and a selection
 * mode for saving or removing several wallpapers at once. A long press on any thumbnail sends a
 * message through Messenger2. The adapter's own subscriber then turns selection mode on and
 * rebinds every row, after which check buttons add or drop entries in the shared selectedItems
 * list. saveSelection and removeSelected consume that list, leave selection mode and refresh the
 * rows, while exitSelectionMode discards it. The host must be a WallpaperMainActivity, and
 * unregisterListener drops the subscription made in the constructor.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bridazo.test.module.smartlocker.wallpaper.WallpaperInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

    /**
     * Host activity, cast at construction; used for inflation, Glide requests and strings, and to
     * hide the progress and selection bars.
     */
    private WallpaperMainActivity activityCallback;
    private List<WallpaperInfo> wallpapers;
    /**
     * Rows ticked in selection mode, each holding the wallpaper and the adapter position it was
     * bound at; binding looks entries up by position, while unticking matches by wallpaper
     * equality.
     */
    private List<SelectedItem> selectedItems;
    /**
     * True while check buttons are shown; set by the long-press message and cleared by
     * exitSelectionMode, saveSelection and removeSelected.
     */
    private boolean selectionMode;
    /**
     * Ads needed to unlock a non-hot wallpaper, read once here, so a later change is only seen by
     * a new adapter.
     */
    private int freeLimit;
    /**
     * Ads needed to unlock a hot wallpaper; 0 means hot wallpapers need no ads, show no badge and
     * are always included by saveSelection.
     */
    private int premiumLimit;
    private MessageListener checkButtonListener;

    public WallpaperAdapter(Activity activity) {
        wallpapers = new ArrayList<>();
        selectedItems = new ArrayList<>();
        activityCallback = (WallpaperMainActivity) activity;
        premiumLimit = WallpaperUtils.getHotWallpaperAdsCount();
        freeLimit = WallpaperUtils.getNormalWallpaperAdsCount();
        // Subscribed under the same name the view holder's long press sends, so a long press on
        // any row turns on selection mode for the whole list.
        checkButtonListener = new MessageListener() {
            @Override
            public void onMessage(String msg, Message data) {
                selectionMode = true;
                notifyDataSetChanged();
            }
        };
        Messenger2.subscribe("NOTIFICATION_NAME_SHOW_CHECK_BUTTON", checkButtonListener);
    }

    /**
     * Drops the subscription made in the constructor, so the listener stops reacting to long-press
     * messages; the fragment calls this through its own unregisterListener.
     */
    public void unregisterListener() {
        Messenger2.unsubscribe("NOTIFICATION_NAME_SHOW_CHECK_BUTTON", checkButtonListener);
    }


    /**
     * Rebuilds the list from WallpaperCache with an empty WallpaperInfo first, so position 0 is
     * always the add tile and real wallpapers start at 1; callers must still notify the adapter.
     */
    public void reloadWallpapers() {
        wallpapers.clear();
        wallpapers.add(new WallpaperInfo());
        wallpapers.addAll(WallpaperCache.getWallpapers());
    }


    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WallpaperViewHolder(LayoutInflater.from(activityCallback).inflate(R.layout.jm, parent, false));
    }

    @Override
    public void onBindViewHolder(final WallpaperViewHolder holder, final int position) {
        // Clears the recycled image first, so a reused holder does not show the previous row's
        // picture while the new load runs.
        holder.thumbnail.setImageBitmap(null);
        // Position 0 is the placeholder added by reloadWallpapers; it never shows a badge or check
        // button, and tapping it opens the wallpaper tab instead of the crop screen.
        if (position == 0) {
            holder.badge.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.GONE);
            holder.checkButton.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityCallback.showWallpaperTab();
                    EventTracker.logEvent("SmartLock_WallpaperPage_Viewed", "from", "mineplus");
                }
            });
            // Cancels any Glide request still aimed at this recycled view, so a late image cannot
            // land on the add tile.
            Glide.clear(holder.thumbnail);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.VISIBLE);
            if (selectionMode) {
                holder.thumbnail.setClickable(false);
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.checkButton.setVisibility(View.VISIBLE);
                // Starts every row unticked; the loop below switches to the ticked icon if
                // selectedItems holds an entry for this position.
                holder.checkIcon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ij));
                holder.selected = false;
                for (SelectedItem item : selectedItems) {
                    if (item.position == position) {
                        holder.selected = true;
                        holder.checkIcon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ii));
                        break;
                    }
                }
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.checkButton.setVisibility(View.GONE);
                holder.thumbnail.setClickable(true);
            }
            // Picks the ad limit by wallpaper kind; for example, a hot wallpaper with 2 ads
            // watched and premiumLimit 5 shows "2/5".
            int maxLimit = wallpapers.get(position).isHot ? premiumLimit : freeLimit;
            holder.countText.setText(wallpapers.get(position).watchedAdsCount + "/" + maxLimit);
            // Opens the crop screen with this row's wallpaper; the listener is set in both modes,
            // but clicks only register outside selection mode because of the setClickable call
            // below.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(holder.thumbnail.getContext(), CropWallpaperActivity.class);
                    intent.putExtra("EXTRA_WALLPAPER_INFO", wallpapers.get(position));
                    holder.thumbnail.getContext().startActivity(intent);
                }
            });
            // Must come after setOnClickListener, which makes the view clickable again; without
            // it, thumbnails would open the crop screen during selection mode.
            holder.thumbnail.setClickable(!selectionMode);
            // Unlocked wallpapers, and kinds whose limit is 0, hide the ad-count badge.
            if (wallpapers.get(position).isUnlocked || maxLimit == 0) {
                holder.badge.setVisibility(View.GONE);
            }
            // Cached wallpapers load from their local file by id, and the others load the remote
            // thumbnail URL at original size; both first show a preview at 10% of the size.
            if (wallpapers.get(position).isCached) {
                Glide.with(holder.thumbnail.getContext())
                        .load(WallpaperUtils.getWallpaperFile(wallpapers.get(position).id))
                        .thumbnail(0.1f)
                        .listener(new RequestListener<File, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            // Returning false keeps Glide's default handling, so the image is
                            // still set; the listener only hides the overlay once a resource is
                            // ready.
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                holder.overlay.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.thumbnail);
            } else {
                Glide.with(holder.thumbnail.getContext())
                        .load(wallpapers.get(position).thumbnailUrl)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .thumbnail(0.1f)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            // Same as the cached branch: the overlay hides when the remote image
                            // is ready, and Glide still displays it.
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                holder.overlay.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.thumbnail);
            }
            // Toggles this row in selectedItems and swaps the check icon in place without
            // rebinding; a new entry records the current position so later binds find it.
            holder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.selected) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            // Matches by wallpaper equality, so the first entry equal to this
                            // row's wallpaper is dropped.
                            if (selectedItems.get(i).wallpaper.equals(wallpapers.get(position))) {
                                selectedItems.remove(i);
                                break;
                            }
                        }
                        holder.selected = false;
                        holder.checkIcon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ij));
                    } else {
                        SelectedItem item = new SelectedItem(wallpapers.get(position), position);
                        selectedItems.add(item);
                        holder.selected = true;
                        holder.checkIcon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.ii));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Leaves selection mode without acting on the ticks, and rebinds all rows to hide the check
     * buttons.
     */
    public void exitSelectionMode() {
        selectionMode = false;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Saves the ticked wallpapers to the gallery on a new background thread, because Glide's get()
     * blocks until the bitmap is decoded. Each successful save adds one to the count shown in the
     * final toast.
     */
    public void saveSelection() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts the bitmaps saveToGallery reported as saved; failed loads and failed
                // saves leave it unchanged.
                int restore = 0;
                for (SelectedItem item : selectedItems) {
                    // Locked wallpapers that still need ads are skipped
                    if (item.wallpaper.isUnlocked || !((freeLimit > 0 && !item.wallpaper.isHot) ||
                            (premiumLimit > 0 && item.wallpaper.isHot))) {
                        // A cached file is decoded from disk at original size and centre-cropped;
                        // an interrupted or failed load skips the item without counting it.
                        if (item.wallpaper.isCached) {
                            try {
                                Bitmap bitmap = Glide.with(activityCallback)
                                        .load(WallpaperUtils.getWallpaperFile(item.wallpaper.id))
                                        .asBitmap()
                                        .centerCrop()
                                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                if (WallpaperUtils.saveToGallery(bitmap)) {
                                    restore++;
                                }
                            } catch (InterruptedException | ExecutionException e1) {
                            }
                        } else {
                            // An uncached wallpaper downloads its full image URL; on success the
                            // bitmap is also written to the local cache, and the wallpaper is
                            // marked cached and stored back in WallpaperCache, so later binds and
                            // saves read the file.
                            Bitmap bitmap = null;
                            try {
                                bitmap = Glide.with(activityCallback)
                                        .load(item.wallpaper.imageUrl)
                                        .asBitmap()
                                        .centerCrop()
                                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                            } catch (InterruptedException | ExecutionException e) {
                            }
                            // A null bitmap means the load failed, so the item is skipped and
                            // stays uncached.
                            if (bitmap != null) {
                                if (WallpaperUtils.saveToGallery(bitmap)) {
                                    restore++;
                                }
                                WallpaperUtils.saveWallpaperToCache(bitmap, item.wallpaper.id);
                                item.wallpaper.isCached = true;
                                WallpaperCache.updateWallpaper(item.wallpaper);
                            }
                        }
                    }
                }
                // Copied into a final local so the main-thread runnable can read it.
                final int count = restore;
                // UI changes must run on the main thread, so the result is posted to the main
                // looper; there the selection is cleared, the plural toast shows the count, the
                // bars are hidden and all rows rebind.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        selectedItems.clear();
                        ToastUtils.showToast(activityCallback.getResources().getQuantityString(R.plurals.a0, count, count));
                        activityCallback.hideProgress();
                        activityCallback.hideSelectionBar();
                        EventTracker.logEvent("Mine_SelectionPage_Disappear", "WhichOperate", "save");
                        selectionMode = false;
                        notifyDataSetChanged();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Removes the ticked wallpapers from the stored list and deletes their cached files; does
     * nothing when no row is ticked.
     */
    public void removeSelected() {
        if (!selectedItems.isEmpty()) {
            // Id of the wallpaper currently in use, which is kept rather than deleted.
            String wallpaperInUse = WallpaperCache.getCurrentWallpaperId();
            List<WallpaperInfo> allWallpaper = WallpaperCache.getWallpapers();
            // Scans from the end so that remove(i) does not shift entries still to be visited; the
            // in-use wallpaper is dropped from the selection with a toast, and the scan stops at
            // the first match.
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                SelectedItem item = selectedItems.get(i);
                if (TextUtils.equals(item.wallpaper.id, wallpaperInUse)) {
                    selectedItems.remove(i);
                    ToastUtils.showToast(activityCallback.getString(R.string.gm));
                    break;
                }
            }

            // File deletion runs on a background thread over a copy, because selectedItems is
            // cleared below on this thread, possibly before the deletion finishes.
            final List<SelectedItem> itemsToDelete = new ArrayList<>(selectedItems);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (SelectedItem item : itemsToDelete) {
                        if (item.wallpaper.isCached) {
                            WallpaperUtils.deleteWallpaper(item.wallpaper.id);
                        }
                    }
                }
            });
            thread.start();
            // Removes each selected wallpaper from the stored list by equality, saves that list,
            // then rebuilds the rows from the cache with the add tile first.
            for (SelectedItem item : selectedItems) {
                allWallpaper.remove(item.wallpaper);
            }
            selectedItems.clear();
            WallpaperCache.saveWallpapers(allWallpaper);
            activityCallback.hideProgress();
            activityCallback.hideSelectionBar();
            EventTracker.logEvent("Mine_SelectionPage_Disappear", "WhichOperate", "remove");
            selectionMode = false;
            reloadWallpapers();
            notifyDataSetChanged();
        }
    }

    /**
     * Pairs a ticked wallpaper with the adapter position it was bound at.
     */
    class SelectedItem {
        private int position;
        private WallpaperInfo wallpaper;

        private SelectedItem(WallpaperInfo data, int position) {
            this.position = position;
            this.wallpaper = data;
        }
    }

    /**
     * Holds a row's views: the badge shows the ad count, the overlay stays visible until Glide
     * reports a loaded image, and selected mirrors whether the row is ticked.
     */
    public static class WallpaperViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView checkIcon;
        View overlay;
        boolean selected;
        View badge;
        TextView countText;
        View checkButton;
        View addButton;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.bcz);
            thumbnail.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.is));
            checkIcon = (ImageView) itemView.findViewById(R.id.bcw);
            overlay = itemView.findViewById(R.id.amu);
            checkButton = itemView.findViewById(R.id.bcx);
            countText = (TextView) itemView.findViewById(R.id.cn);
            badge = itemView.findViewById(R.id.acn);
            badge.setBackgroundResource(R.drawable.ag);
            addButton = itemView.findViewById(R.id.vw);
            // A long press on any row, the add tile included, sends the message that turns on
            // selection mode; returning true consumes the press so no click follows.
            thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Messenger2.send("NOTIFICATION_NAME_SHOW_CHECK_BUTTON");
                    return true;
                }
            });
        }
    }
}
