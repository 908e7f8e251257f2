/*
 * Binds the App Lock safe card, which shows how many apps are locked, for the security suggestion
 * list; a tap only logs an event.
 */
package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

public class AppLockSafeCard implements SuggestionItem {
    @Override
    public RecyclerView.ViewHolder createViewHolder(BoosterBaseActivity activity) {
        return createHolder(activity);
    }

    @Override
    public String getName() {
        return "AppLock";
    }

    @Override
    public int getLayoutId() {
        return R.layout.px;
    }

    public SafeCardViewHolder createHolder(BoosterBaseActivity activity) {
        return new SafeCardViewHolder(LayoutInflater.from(activity).inflate(getLayoutId(), null));
    }

    @Override
    public void bindViewHolder(final BoosterBaseActivity activity, RecyclerView.ViewHolder holder, int position) {
        int count = LockSettings.getLockedAppCount();

        // The cast assumes the holder came from createHolder; any other holder type throws
        // ClassCastException.
        SafeCardViewHolder safeHolder = (SafeCardViewHolder)holder;
        safeHolder.iconView.setImageResource(R.drawable.a2s);
        safeHolder.badgeView.setVisibility(View.VISIBLE);
        safeHolder.titleView.setText(R.string.a98);
        // count is passed twice: once to pick the plural form and once as the format argument, so
        // a count of 1 and a count of 5 can use different wording.
        safeHolder.countView.setText(activity.getResources().getQuantityString(R.plurals.a6, count, count));

        safeHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Security_PageIssuesDetail_SafeCards_Clicked", "Content", "App Locker");
            }
        });
    }
}
