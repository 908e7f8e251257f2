package com.selrotor.booster;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridazo.test.main.alert.view.RateAlertStar;

/**
 * The rate alert a done page may show: the result of the task as its title, the request to rate
 * the app, five stars, and the choice to rate now (the app's store page) or later. The category
 * names the feature the alert came from, for analytics.
 */
public class ContentPlacement extends Dialog {
    private final Activity activity;
    private final String title;
    private final String message;
    private final String category;

    public ContentPlacement(Activity activity, String title, String message, String category) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.category = category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = dp(24);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        root.addView(text(title, 18));
        root.addView(text(message, 14));
        LinearLayout stars = new LinearLayout(getContext());
        stars.setGravity(Gravity.CENTER);
        for (int i = 0; i < 5; i++) {
            stars.addView(new RateAlertStar(getContext(), null), new LinearLayout.LayoutParams(dp(36), dp(36)));
        }
        root.addView(stars);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        Button later = new Button(getContext());
        later.setText(android.R.string.cancel);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("RateAlert_Later_Clicked", "Category", category);
                dismiss();
            }
        });
        Button rate = new Button(getContext());
        rate.setText(android.R.string.ok);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("RateAlert_Rate_Clicked", "Category", category);
                openStorePage();
                dismiss();
            }
        });
        buttons.addView(later);
        buttons.addView(rate);
        root.addView(buttons);
        setContentView(root);
        EventLogger.logEvent("RateAlert_Viewed", "Category", category);
    }

    private void openStorePage() {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    private TextView text(String value, int sp) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setPadding(0, 0, 0, dp(12));
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
