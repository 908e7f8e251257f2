package com.selrotor.booster;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings row with a title and a subtitle; the whole row (container) takes the click. The rows
 * of the settings list are built in code.
 */
public class SimpleCardHolder extends RecyclerView.ViewHolder {

    private static final int VIEW_TYPE = 1;
    static final String TAG_TITLE = "title";
    static final String TAG_SUBTITLE = "subtitle";
    static final String TAG_TOGGLE = "toggle";

    public final View container;
    public final TextView titleView;
    public final TextView subtitleView;

    /**
     * The view type of this row in the settings list.
     */
    public static int getLayoutRes() {
        return VIEW_TYPE;
    }

    public static View inflateView(Context context) {
        return buildRow(context, true, false);
    }

    public SimpleCardHolder(View itemView) {
        super(itemView);
        container = itemView;
        titleView = (TextView) itemView.findViewWithTag(TAG_TITLE);
        subtitleView = (TextView) itemView.findViewWithTag(TAG_SUBTITLE);
    }

    /**
     * Builds a settings row: the texts on the left and, when asked for, a switch on the right.
     * The switch does not take touches itself, so a tap anywhere reaches the row's listener.
     */
    static View buildRow(Context context, boolean withSubtitle, boolean withToggle) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(ResourceUtils.dpToPx(context, 56));
        int padding = ResourceUtils.dpToPx(context, 16);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        row.setBackgroundDrawable(attrs.getDrawable(0));
        attrs.recycle();
        row.setClickable(true);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView title = new TextView(context);
        title.setTag(TAG_TITLE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(title);
        if (withSubtitle) {
            TextView subtitle = new TextView(context);
            subtitle.setTag(TAG_SUBTITLE);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(subtitle);
        }
        if (withToggle) {
            SwitchCompat toggle = new SwitchCompat(context);
            toggle.setTag(TAG_TOGGLE);
            toggle.setClickable(false);
            toggle.setFocusable(false);
            row.addView(toggle);
        }
        return row;
    }
}
