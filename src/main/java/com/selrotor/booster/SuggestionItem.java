package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;

/**
 * A card at the end of the security result page that shows what already protects the phone, with
 * nothing to resolve.
 */
public interface SuggestionItem {

    RecyclerView.ViewHolder createViewHolder(BoosterBaseActivity activity);

    String getName();

    /** Also the view type. */
    int getLayoutId();

    void bindViewHolder(BoosterBaseActivity activity, RecyclerView.ViewHolder holder, int position);
}
