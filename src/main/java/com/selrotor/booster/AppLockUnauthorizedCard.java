package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A medium-risk card on the security result page: apps are locked, but the app lock lacks the
 * usage access it watches them with. The action opens the settings to grant it; ignoring the
 * card hides the issue from later scans.
 */
public class AppLockUnauthorizedCard implements SecurityIssueItem {
    /** Set once the settings were opened for the user. */
    private boolean requested;

    @Override
    public RecyclerView.ViewHolder createViewHolder(BoosterBaseActivity activity) {
        return SecurityIssueCardHolder.create(activity);
    }

    @Override
    public void bindViewHolder(final BoosterBaseActivity activity, RecyclerView.ViewHolder holder, int position, final Listener listener) {
        SecurityIssueCardHolder cardHolder = (SecurityIssueCardHolder) holder;
        cardHolder.iconView.setImageResource(R.drawable.a2r);
        cardHolder.titleView.setText(R.string.security_app_lock_unauthorized);
        cardHolder.summaryView.setText(R.string.security_app_lock_unauthorized_summary);
        cardHolder.actionButton.setText(R.string.security_card_turn_on);
        cardHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpen();
                }
                request(activity);
            }
        });
        cardHolder.ignoreButton.setVisibility(View.VISIBLE);
        cardHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdConfigFactory.setIssueNeverShow(AdConfigFactory.SECURITY_ISSUE_TYPE_APP_LOCK_UNAUTHORIZED);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public int getCardType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.security_issue_card;
    }

    @Override
    public String getCardName() {
        return "AppLockUnauthorized";
    }

    /** The user has to grant the access in the settings. */
    @Override
    public boolean isDismissed() {
        return false;
    }

    @Override
    public boolean shouldShow(BoosterBaseActivity activity) {
        return !AdConfigFactory.isAppLockUnauthorized();
    }

    @Override
    public void onShown(BoosterBaseActivity activity) {
    }

    /** Like an uninstall, the settings are opened once; later passes answer whether it worked. */
    @Override
    public void checkRequirement(BoosterBaseActivity activity, ResultCallback callback) {
        if (!AdConfigFactory.isAppLockUnauthorized()) {
            callback.onResult(true);
        } else if (requested) {
            callback.onResult(false);
        } else {
            request(activity);
        }
    }

    @Override
    public void onRelease() {
    }

    private void request(BoosterBaseActivity activity) {
        requested = true;
        AdConfigFactory.requestAppLockPermission(activity);
    }
}
