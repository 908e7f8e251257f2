package com.selrotor.booster;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Screen-filling notice that there is no network connection, shown instead of content that needs
 * the network. It takes every touch, so the screen below it stays inactive.
 */
public class EmptyStateView extends FrameLayout {

    public EmptyStateView(Context context) {
        super(context);
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true)
                && background.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && background.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            setBackgroundColor(background.data);
        } else {
            setBackgroundColor(0xFFFFFFFF);
        }
        setClickable(true);
        TextView messageView = new TextView(context);
        messageView.setText(R.string.ack);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
