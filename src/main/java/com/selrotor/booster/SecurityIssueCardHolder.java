package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of an issue card on the security result page. Malicious-app and privacy cards share
 * the layout, and with it the view type, so they share this holder too.
 */
class SecurityIssueCardHolder extends RecyclerView.ViewHolder {
    final ImageView iconView;
    final TextView titleView;
    final TextView summaryView;
    final Button actionButton;
    final Button ignoreButton;

    SecurityIssueCardHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.security_card_icon);
        titleView = (TextView) itemView.findViewById(R.id.security_card_title);
        summaryView = (TextView) itemView.findViewById(R.id.security_card_summary);
        actionButton = (Button) itemView.findViewById(R.id.security_card_action);
        ignoreButton = (Button) itemView.findViewById(R.id.security_card_ignore);
    }

    static SecurityIssueCardHolder create(BoosterBaseActivity activity) {
        return new SecurityIssueCardHolder(LayoutInflater.from(activity).inflate(R.layout.security_issue_card, null));
    }
}
