package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a "protected" card at the end of the security result page (layout px).
 */
public class SafeCardViewHolder extends RecyclerView.ViewHolder {
    final ImageView iconView;
    final View badgeView;
    final TextView titleView;
    final TextView countView;

    public SafeCardViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.safe_card_icon);
        badgeView = itemView.findViewById(R.id.safe_card_badge);
        titleView = (TextView) itemView.findViewById(R.id.safe_card_title);
        countView = (TextView) itemView.findViewById(R.id.safe_card_count);
    }
}
