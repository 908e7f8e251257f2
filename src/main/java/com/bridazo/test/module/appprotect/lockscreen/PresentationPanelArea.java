package com.bridazo.test.module.appprotect.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Upper panel of the lock page: a pager whose first page shows the locked app's icon and name.
 * The owner follows the paging to fade in the small app name above the pad. Ad pages are not
 * built here, so the pager holds the app page alone.
 */
public class PresentationPanelArea extends FrameLayout {

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    private final ViewPager pager;
    private final ImageView appIcon;
    private final TextView appName;
    private final List<View> pages = new ArrayList<>();
    private boolean adsEnabled;

    public PresentationPanelArea(Context context) {
        this(context, null);
    }

    public PresentationPanelArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout appPage = new LinearLayout(context);
        appPage.setOrientation(LinearLayout.VERTICAL);
        appPage.setGravity(Gravity.CENTER);
        appIcon = new ImageView(context);
        int iconSize = (int) (64 * getResources().getDisplayMetrics().density);
        appPage.addView(appIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        appName = new TextView(context);
        appName.setTextColor(Color.WHITE);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        appName.setGravity(Gravity.CENTER);
        appPage.addView(appName, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        pages.add(appPage);

        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (160 * getResources().getDisplayMetrics().density)));
    }

    public void init(Context context, final PageChangeListener listener) {
        setup(context, listener);
    }

    public void setup(Context context, final PageChangeListener listener) {
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }
        });
    }

    /**
     * Kept for the ad page, which this build does not add.
     */
    public void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    public int getAdsPagerCurrentItem() {
        return pager.getCurrentItem();
    }

    public void setAppInfo(Drawable icon, String label) {
        appIcon.setImageDrawable(icon);
        appName.setText(label);
    }

    public void setAppIcon(Drawable icon, String label) {
        setAppInfo(icon, label);
    }

    public void setAppNameColor(int color) {
        appName.setTextColor(color);
    }

    public void playAnimation(Animation animation) {
        pager.startAnimation(animation);
    }

    public void scrollToPageZero() {
        pager.setCurrentItem(0, false);
    }

    public void reset() {
        scrollToPageZero();
    }

    public void hide() {
        pager.clearAnimation();
        scrollToPageZero();
    }

    public void pause() {
        pager.clearAnimation();
    }

    /**
     * The icon is dropped so the lock page does not keep another app's image.
     */
    public void release() {
        hide();
        appIcon.setImageDrawable(null);
    }

    public void destroy() {
        release();
        pager.clearOnPageChangeListeners();
    }
}
