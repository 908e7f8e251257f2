/*
 * Supplies a card that opens GdprActivity when tapped and is enabled only while GdprHelper reports
 * that consent is required. The holder is built through createSimpleHolder and filled in
 * onBindViewHolder, which ignores holders of any other type.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class RecyclerCardProvider implements CardProvider {
    public RecyclerCardProvider() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, CardContext cardContext, ViewGroup parent) {
        return createSimpleHolder(context, cardContext, parent);
    }

    @Override
    public boolean isEnabled() {
        // Uses the same check as GdprHelper, so the card is enabled only where GDPR applies.
        return GdprHelper.isGdprRequired();
    }

    @Override
    public int getViewType() {
        return SimpleCardHolder.getLayoutRes();
    }

    public SimpleCardHolder createSimpleHolder(final Context context, CardContext holder, ViewGroup parent) {
        return new SimpleCardHolder(SimpleCardHolder.inflateView(context));
    }

    @Override
    public void onBindViewHolder(final Context context, CardContext cardContext, RecyclerView.ViewHolder holder, int offset) {
        if (!(holder instanceof SimpleCardHolder)) {
            return;
        }
        SimpleCardHolder typedHolder = (SimpleCardHolder) holder;

        typedHolder.titleView.setText(context.getResources().getString(R.string.aaj));

        // Clearing the subtitle removes any text left on a reused holder.
        typedHolder.subtitleView.setText(null);

        typedHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, GdprActivity.class));
            }
        });
    }

    @Override
    public void release() {
    }
}
