/*
 * Supplies a title-only card that opens a ScanDialog when tapped. The dialog is kept in a field so
 * release can dismiss it.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ScanActionItem implements CardProvider {

    /**
     * Holds only the most recently opened dialog. Each click replaces it, so release dismisses
     * only the latest one.
     */
    private ScanDialog scanDialog;

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getViewType() {
        return SimpleCardHolder.getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, CardContext adapter, ViewGroup parent) {
        return createHolder(context, adapter, parent);
    }

    public SimpleCardHolder createHolder(Context context, CardContext adapter, ViewGroup parent) {
        return new SimpleCardHolder(SimpleCardHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext adapter, RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SimpleCardHolder) {
            SimpleCardHolder simpleCardHolder = (SimpleCardHolder) viewHolder;
            simpleCardHolder.titleView.setText(context.getResources().getString(R.string.aco));
            simpleCardHolder.subtitleView.setText("");
            simpleCardHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bind-time context must be an Activity; any other context makes this cast
                    // throw when the card is tapped.
                    scanDialog = new ScanDialog((Activity) context);
                    scanDialog.show();
                }
            });
        }
    }

    @Override
    public void release() {
        // The null check lets release run before any click, or a second time, without effect.
        if (scanDialog != null) {
            scanDialog.dismiss();
            scanDialog = null;
        }
    }
}
