package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a recommendation card on the security result page (layout pw).
 */
public class RecommendCardViewHolder extends RecyclerView.ViewHolder {
    final ImageView iconView;
    final View badgeView;
    final TextView titleView;
    final TextView detailView;
    final TextView summaryView;
    final TextView actionView;
    final View closeView;

    public RecommendCardViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.recommend_card_icon);
        badgeView = itemView.findViewById(R.id.recommend_card_badge);
        titleView = (TextView) itemView.findViewById(R.id.recommend_card_title);
        detailView = (TextView) itemView.findViewById(R.id.recommend_card_detail);
        summaryView = (TextView) itemView.findViewById(R.id.recommend_card_summary);
        actionView = (TextView) itemView.findViewById(R.id.recommend_card_action);
        closeView = itemView.findViewById(R.id.recommend_card_close);
    }
}
