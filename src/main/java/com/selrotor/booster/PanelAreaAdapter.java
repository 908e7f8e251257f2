/*
 * ViewPager adapter for a panel that pages through a list of items, each a placeholder, a plain
 * view, an express ad or a NativeAd4 content item. The list starts with a single placeholder, and
 * clearItems keeps placeholders while releasing content items and removing everything else.
 * Because getItemPosition reports every page as changed, each notifyDataSetChanged makes the pager
 * destroy and re-create its pages through instantiateItem and destroyItem.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PanelAreaAdapter extends PagerAdapter {
    private PanelListener listener;
    private boolean refreshEnabled;
    private NativeAdItem nativeItem;
    private Context context;
    private List<PanelItem> items = new LinkedList<>();
    private Handler handler = new Handler();

    public PanelAreaAdapter(Context context) {
        this.context = context;
        this.items.add(0, new PlaceholderItem());
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is POSITION_NONE, so on every data change the pager drops and rebuilds each page
        // instead of keeping stale views.
        return -2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PanelItem item = this.items.get(position);
        if (item instanceof NativeAdItem) {
            container.addView(((NativeAdItem) item).nativeAd);
            return ((NativeAdItem) item).nativeAd;
        }
        if (item instanceof ViewItem) {
            // -1 and -1 are MATCH_PARENT width and height, so a plain view fills the page.
            container.addView(((ViewItem) item).view, -1, -1);
            return ((ViewItem) item).view;
        }
        // Placeholders and content items get a new empty View; isViewFromObject matches it by
        // identity like the stored views.
        return new View(this.context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View innerView = (View) object;
        innerView.setTag(null);
        container.removeView(innerView);
    }

    public void setListener(PanelListener l) {
        this.listener = l;
    }

    public void clearItems() {
        Logger3.log("ExpressLog.PanelAreaAdapter", "PresentationPanelAreaAdapter clearAdAndContent()");
        Iterator<PanelItem> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            PanelItem item = iterator.next();
            boolean keep = item instanceof PlaceholderItem;
            if (!keep) {
                // Content items release their NativeAd4 before leaving the list; ad and view items
                // are simply removed.
                if (item instanceof ContentItem) {
                    ((ContentItem) item).getContent().release();
                }
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void refreshCurrentItem() {
        // Acts on the nativeItem field, not on whatever page the pager is currently showing.
        boolean hasNative = this.nativeItem != null;
        if (hasNative) {
            this.nativeItem.nativeAd.refresh();
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public interface PanelListener {
    }

    interface PanelItem {
    }

    class PlaceholderItem implements PanelItem {
        private PlaceholderItem() {
        }
    }

    class ViewItem implements PanelItem {
        View view;
    }

    class NativeAdItem implements PanelItem {
        ExpressAd nativeAd;
    }

    class ContentItem implements PanelItem {
        private NativeAd4 content;

        NativeAd4 getContent() {
            return this.content;
        }
    }
}
