/*
 * Builds the usage-access promotion card from one layout, in two variants that differ in title,
 * summary, placement name and the listener passed on a click. Each build starts a flashing button,
 * counts a promotion through UsageAccessContentHelper.markPromoted and logs a view event. A click
 * hands off to UsageAccessContentHelper.processCallAction2, and dismiss stops the flash. The
 * button field holds only the most recently built card's button, so each instance is meant to back
 * one card.
 */
package com.selrotor.booster;

import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.view.FlashButton;

import java.util.Random;

/**
 * Card offering usage-access permission. createView(ContentInfo) builds it for the FastBoost
 * placement, and createView(SelectionListener) builds it for the residual-junk alert.
 */
public class UsageAccessContent implements Content, ResidualJunkContentItem {
    /**
     * Set by whichever create method ran last; if no view was built it stays null and dismiss does
     * nothing.
     */
    private FlashButton button;

    @Override
    public String getContentKey() {
        // The same string serves as the creator's label and as the key passed to onSelected.
        return "UsageAccess";
    }

    @Override
    public View createView(ContentInfo info) {
        return createFastBoostView(info);
    }

    @Override
    public View createView(SelectionListener callback) {
        return createResidualJunkView(callback);
    }

    @Override
    public void dismiss() {
        Logger3.log("RR_CONTENT", "UsageAccessContent release()");
        if (button != null) {
            button.stopFlash();
        }
    }

    private View createFastBoostView(final ContentInfo info) {
        Logger3.log("RR_CONTENT", "UsageAccessContent createContentViewStyleTwoForFastBoost()");
        // Inflated with a null parent, so the root's layout params are not applied until the
        // caller attaches the view.
        View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.lj, null);

        AppCompatImageView appIcon = (AppCompatImageView) view.findViewById(R.id.aqk);
        appIcon.setImageResource(R.drawable.a1e);

        TextView appTitle = (TextView) view.findViewById(R.id.aqx);
        appTitle.setText(AppContextHolder.getContext().getString(R.string.lk));

        TextView summaryView = (TextView) view.findViewById(R.id.aqb);
        summaryView.setText(AppContextHolder.getContext().getString(R.string.ld));

        button = (FlashButton) view.findViewById(R.id.aqa);
        button.setText(AppContextHolder.getContext().getString(R.string.a0h));
        // API 21 and above get the medium sans-serif face; older versions fall back to plain sans
        // serif.
        if (Build.VERSION.SDK_INT >= 21) {
            button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            button.setTypeface(Typeface.SANS_SERIF);
        }
        button.setRepeatCount(10);
        button.startFlash();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger3.log("RR_CONTENT", "UsageAccessContent createContentViewStyleTwoForFastBoost() Button is clicked");
                // The ContentInfo is passed as the selection listener, so it receives
                // onSelected("UsageAccess") once the settings flow has started.
                UsageAccessContentHelper.processCallAction2(info, "FastBoost");
                EventLogger.logEvent("Content_Clicked", "Placement_Content", info.getPlacement() + "_UsageAccess");
            }
        });

        // The promotion is counted when the view is built, not when it appears on screen.
        UsageAccessContentHelper.markPromoted();
        EventLogger.logEvent("Content_Viewed", "Placement_Content", info.getPlacement() + "_UsageAccess");
        return view;
    }

    private View createResidualJunkView(final SelectionListener callback) {
        Logger3.log("RR_CONTENT", "UsageAccessContent createContentViewStyleTwoForResidualJunk()");
        View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.lj, null);

        AppCompatImageView appIcon = (AppCompatImageView) view.findViewById(R.id.aqk);
        appIcon.setImageResource(R.drawable.a1e);

        TextView appTitle = (TextView) view.findViewById(R.id.aqx);
        appTitle.setText(AppContextHolder.getContext().getString(R.string.ll));

        TextView summaryView = (TextView) view.findViewById(R.id.aqb);
        // The summary gets a random number from 200 to 499: nextInt(300) gives 0 to 299, and 200
        // is added.
        summaryView.setText(AppContextHolder.getContext().getString(R.string.le, String.valueOf(new Random().nextInt(300) + 200)));

        button = (FlashButton) view.findViewById(R.id.aqa);
        button.setText(AppContextHolder.getContext().getString(R.string.a0h));
        if (Build.VERSION.SDK_INT >= 21) {
            button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            button.setTypeface(Typeface.SANS_SERIF);
        }
        button.setRepeatCount(10);
        button.startFlash();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger3.log("RR_CONTENT", "UsageAccessContent createContentViewStyleTwoForResidualJunk() Button is clicked");

                // Uses a fixed placement name, matching the event labels below, because this
                // variant has no ContentInfo.
                UsageAccessContentHelper.processCallAction2(callback, "UninstallAlert");
                EventLogger.logEvent("Content_Clicked", "Placement_Content", "UninstallAlert_UsageAccess");
            }
        });

        UsageAccessContentHelper.markPromoted();
        EventLogger.logEvent("Content_Viewed", "Placement_Content", "UninstallAlert_UsageAccess");
        return view;
    }
}
