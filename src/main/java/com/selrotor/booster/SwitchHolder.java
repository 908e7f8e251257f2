package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

/**
 * Settings row with a title and a switch. The switch ignores touches: the row's click listener
 * flips it and stores the new state.
 */
public class SwitchHolder extends RecyclerView.ViewHolder {

    private static final int VIEW_TYPE = 2;

    public final View container;
    public final TextView titleView;
    public final SwitchCompat toggle;

    /**
     * The view type of this row in the settings list.
     */
    public static int getLayoutRes() {
        return VIEW_TYPE;
    }

    public static View inflateView(Context context) {
        return SimpleCardHolder.buildRow(context, false, true);
    }

    public SwitchHolder(View itemView) {
        super(itemView);
        container = itemView;
        titleView = (TextView) itemView.findViewWithTag(SimpleCardHolder.TAG_TITLE);
        toggle = (SwitchCompat) itemView.findViewWithTag(SimpleCardHolder.TAG_TOGGLE);
    }
}
