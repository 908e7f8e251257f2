/*
 * Supplies a settings card whose only behavior is opening another activity. The title resource and
 * target class are fixed at construction. Each bind fills the simple-card holder with the title,
 * blanks its subtitle and installs a click handler that starts the target with a plain explicit
 * intent built from the bind-time context.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plain card with a title that opens a screen (IgnoreListActivity, the reminder settings). It has
 * no switch and no subtitle.
 */
public class ActivityLinkItem implements CardProvider {

    /**
     * String resource id, resolved again on every bind rather than cached as text.
     */
    private final int titleId;
    private final Class<?> target;

    public ActivityLinkItem(int titleId, Class<?> target) {
        this.titleId = titleId;
        this.target = target;
    }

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
        // Holders of any other type are left untouched. The subtitle is cleared because this
        // holder type also carries a subtitle line that this card does not use.
        if (viewHolder instanceof SimpleCardHolder) {
            SimpleCardHolder simpleCardHolder = (SimpleCardHolder) viewHolder;
            simpleCardHolder.titleView.setText(context.getResources().getString(titleId));
            simpleCardHolder.subtitleView.setText("");
            simpleCardHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, target);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void release() {
    }
}
