/*
 * Holds the title, subtitle and action views of one App Lock card row, looked up once in the
 * constructor so binding can reuse them without further findViewById calls.
 */
package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class AppLockCardHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView subtitleView;
    View actionView;

    AppLockCardHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.b7u);
        subtitleView = (TextView) itemView.findViewById(R.id.b7t);
        actionView = itemView.findViewById(R.id.b0x);
    }
}
