/*
 * Feeds a ViewPager an endless carousel of wallpapers by reporting a huge page count and mapping
 * each page index onto the item list with a modulo. Each PageItem inflates its view and starts its
 * Glide load once, in setWallpapers. That single view is then moved between page indexes that map
 * to the same item. ownerPosition records which index holds it now, so destroyItem does not remove
 * a view that a newer page took over. Tapping an image opens the crop screen for that wallpaper.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class WallpaperPagerAdapter extends PagerAdapter {

    private List<PageItem> items;
    private Context context;
    /**
     * Ad count taken from the hot-wallpaper setting and shown as the limit on every page, whatever
     * the wallpaper's kind.
     */
    private int maxCount;

    public WallpaperPagerAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
        maxCount = WallpaperUtils.getHotWallpaperAdsCount();
    }

    /**
     * An empty list is ignored and the current pages stay; otherwise each wallpaper gets a new
     * PageItem, built and loaded immediately.
     */
    public void setWallpapers(List<WallpaperInfo> allWallpapers) {
        if (!allWallpapers.isEmpty()) {
            items.clear();
            for (WallpaperInfo info : allWallpapers) {
                items.add(new PageItem(info));
            }
        }
    }

    @Override
    public int getCount() {
        // 为了达到无限循环的效果， 这里 return Integer.MAX_VALUE;
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's view itself as the key, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int rawPosition = position;
        position = toRealPosition(position);
        // The view may have been moved to another position sharing it; only remove it if this
        // position still owns it.
        if (items.get(position).ownerPosition == rawPosition) {
            container.removeView(items.get(position).getView());
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view may still sit in a container under another index that maps to the same item, so
        // it is detached first; the raw index is then recorded as its owner.
        int rawPosition = position;
        position = toRealPosition(position);
        ViewGroup vp = (ViewGroup) items.get(position).getView().getParent();
        if (vp != null) {
            vp.removeView(items.get(position).getView());
        }

        container.addView(items.get(position).getView());
        items.get(position).ownerPosition = rawPosition;
        return items.get(position).getView();
    }

    /**
     * Maps a raw page index onto the list; with 3 items, index 7 maps to 1. The list must be
     * non-empty, since a modulo by zero throws.
     */
    private int toRealPosition(int position) {
        return position % items.size();
    }

    class PageItem {
        View view;
        ImageView imageView;
        WallpaperInfo wallpaper;
        /**
         * Raw page index that last received this view; -1 until the view is first instantiated.
         */
        int ownerPosition = -1;

        private PageItem(final WallpaperInfo info) {
            this.wallpaper = info;
            // Inflated with the application context and no parent, so instantiateItem can add it
            // to any container.
            this.view = LayoutInflater.from(AppContext2.getContext()).inflate(R.layout.ik, null);
            this.imageView = (ImageView) view.findViewById(R.id.a_e);
            ((TextView) view.findViewById(R.id.a_c)).setText(info.watchedAdsCount + "/" + maxCount);
            ((TextView) view.findViewById(R.id.a9w)).setText(String.valueOf(info.popularity));
            // When no ads are required, the ad-count area is hidden.
            if (maxCount <= 0) {
                view.findViewById(R.id.a_d).setVisibility(View.GONE);
            }
            // Loads the full image with the thumbnail request as a preview; both listeners hide
            // the view with id a_f on whichever image is ready first, and return false so Glide
            // still displays it.
            Glide.with(context)
                    .load(info.imageUrl)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .thumbnail(Glide.with(context)
                            .load(info.thumbnailUrl)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .centerCrop()
                            .dontAnimate()
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model,
                                                           Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model,
                                                               Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                               boolean isFirstResource) {
                                    view.findViewById(R.id.a_f).setVisibility(View.GONE);
                                    return false;
                                }
                            }))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            view.findViewById(R.id.a_f).setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
            // Passes the same WallpaperInfo this page was built from to the crop screen.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CropWallpaperActivity.class);
                    intent.putExtra("EXTRA_WALLPAPER_INFO", info);
                    context.startActivity(intent);
                }
            });
        }

        public View getView() {
            return view;
        }
    }

}
