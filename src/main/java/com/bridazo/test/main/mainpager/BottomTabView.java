package com.bridazo.test.main.mainpager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.ImageViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotor.booster.ThemeUtils;

/**
 * Custom view of one home bottom tab: an icon over a title, with a red dot badge at the icon's
 * top right corner. The selected tab is drawn in the theme color, the others in grey.
 */
public class BottomTabView extends LinearLayout {

    private static final int UNSELECTED_COLOR = 0xFF9E9E9E;
    private static final int BADGE_COLOR = 0xFFF44336;

    private final ImageView iconView;
    private final TextView titleView;
    private final View badgeView;

    public BottomTabView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        FrameLayout iconFrame = new FrameLayout(context);
        iconView = new ImageView(context);
        int iconSize = dp(24);
        iconFrame.addView(iconView, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));

        badgeView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(BADGE_COLOR);
        badgeView.setBackgroundDrawable(dot);
        badgeView.setVisibility(GONE);
        int badgeSize = dp(8);
        iconFrame.addView(badgeView, new FrameLayout.LayoutParams(badgeSize, badgeSize, Gravity.TOP | Gravity.END));
        addView(iconFrame, new LayoutParams(dp(32), dp(28)));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setUnselectedStyle();
    }

    public void setTitleAndIcon(int titleRes, int iconRes) {
        titleView.setText(titleRes);
        iconView.setImageResource(iconRes);
    }

    public void setSelectedStyle() {
        applyColor(ThemeUtils.getThemeColor());
    }

    public void setUnselectedStyle() {
        applyColor(UNSELECTED_COLOR);
    }

    public void showBadge() {
        badgeView.setVisibility(VISIBLE);
    }

    public void hideBadge() {
        badgeView.setVisibility(GONE);
    }

    private void applyColor(int color) {
        titleView.setTextColor(color);
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(color));
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
