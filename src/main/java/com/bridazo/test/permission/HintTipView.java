package com.bridazo.test.permission;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Shared body of the permission hint tips: a rounded card holding the hint text and a picture of
 * the settings row the user has to switch on (this app's icon and name with a switch that keeps
 * flipping on). The subclasses choose the card's colors and where it sits.
 */
abstract class HintTipView extends FrameLayout {

    private static final long SWITCH_FLIP_MILLIS = 1200;

    protected final LinearLayout card;
    private final TextView descriptionView;
    private final Switch demoSwitch;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable flipSwitch = new Runnable() {
        @Override
        public void run() {
            demoSwitch.setChecked(!demoSwitch.isChecked());
            handler.postDelayed(this, SWITCH_FLIP_MILLIS);
        }
    };

    HintTipView(Context context, int cardColor, int textColor, int cardGravity) {
        super(context);
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(cardColor);
        background.setCornerRadius(dp(8));
        card.setBackgroundDrawable(background);

        descriptionView = new TextView(context);
        descriptionView.setTextColor(textColor);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        card.addView(descriptionView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(12), 0, 0);
        ImageView iconView = new ImageView(context);
        TextView nameView = new TextView(context);
        nameView.setTextColor(textColor);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = context.getApplicationInfo();
        iconView.setImageDrawable(appInfo.loadIcon(packageManager));
        nameView.setText(appInfo.loadLabel(packageManager));
        row.addView(iconView, new LinearLayout.LayoutParams(dp(32), dp(32)));
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        nameParams.leftMargin = dp(12);
        row.addView(nameView, nameParams);
        // Only a picture of the real switch: it takes no touches.
        demoSwitch = new Switch(context);
        demoSwitch.setClickable(false);
        demoSwitch.setFocusable(false);
        row.addView(demoSwitch, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        card.addView(row, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, cardGravity);
        int margin = dp(16);
        cardParams.setMargins(margin, margin, margin, margin);
        addView(card, cardParams);
        handler.postDelayed(flipSwitch, SWITCH_FLIP_MILLIS);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    /**
     * Stops the switch animation; the owner calls this before dropping the tip.
     */
    public void release() {
        handler.removeCallbacks(flipSwitch);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The whole tip, not only the card, closes on a tap.
        super.setOnClickListener(listener);
        card.setOnClickListener(listener);
    }

    protected int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
