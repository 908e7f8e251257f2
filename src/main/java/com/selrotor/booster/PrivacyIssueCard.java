package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A medium-risk card on the security result page for one of the privacy checks of the scan:
 * real-time protection turned off, browser history kept, or text left on the clipboard. Each is
 * fixed in one tap; ignoring one hides that check from later scans.
 */
public class PrivacyIssueCard implements SecurityIssueItem {
    public static final int REAL_TIME_PROTECTION = 0;
    public static final int BROWSING_HISTORY = 1;
    public static final int CLIPBOARD = 2;

    private final int kind;
    private boolean counted;

    public PrivacyIssueCard(int kind) {
        this.kind = kind;
    }

    /** Whether the check of this kind finds an issue now and the user has not hidden it. */
    public static boolean hasIssue(int kind) {
        switch (kind) {
            case REAL_TIME_PROTECTION:
                return !AdConfigFactory.isRealTimeProtectionEnabled()
                        && AdConfigFactory.shouldShowIssue(AdConfigFactory.SECURITY_ISSUE_TYPE_REAL_TIME_PROTECTION);
            case BROWSING_HISTORY:
                return SecurityProvider.getBrowserHistoryCount(AppContext2.getContext()) > 0
                        && AdConfigFactory.shouldShowIssue(AdConfigFactory.SECURITY_ISSUE_TYPE_BROWSING_HISTORY);
            default:
                return !AdConfigFactory.isClipboardEmpty()
                        && AdConfigFactory.shouldShowIssue(AdConfigFactory.SECURITY_ISSUE_TYPE_CLIPBOARD);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(BoosterBaseActivity activity) {
        return SecurityIssueCardHolder.create(activity);
    }

    @Override
    public void bindViewHolder(final BoosterBaseActivity activity, RecyclerView.ViewHolder holder, int position, final Listener listener) {
        SecurityIssueCardHolder cardHolder = (SecurityIssueCardHolder) holder;
        switch (kind) {
            case REAL_TIME_PROTECTION:
                cardHolder.iconView.setImageResource(R.drawable.a2l);
                cardHolder.titleView.setText(R.string.security_real_time_off);
                cardHolder.summaryView.setText(R.string.security_real_time_summary);
                cardHolder.actionButton.setText(R.string.security_card_turn_on);
                break;
            case BROWSING_HISTORY:
                cardHolder.iconView.setImageResource(R.drawable.a2i);
                cardHolder.titleView.setText(R.string.security_history_title);
                cardHolder.summaryView.setText(activity.getString(R.string.security_history_summary,
                        SecurityProvider.getBrowserHistoryCount(activity)));
                cardHolder.actionButton.setText(R.string.security_card_clean);
                break;
            default:
                cardHolder.iconView.setImageResource(R.drawable.a2k);
                cardHolder.titleView.setText(R.string.security_clipboard_title);
                cardHolder.summaryView.setText(R.string.security_clipboard_summary);
                cardHolder.actionButton.setText(R.string.security_card_clean);
                break;
        }
        cardHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fix(activity) && listener != null) {
                    listener.onResolved();
                }
            }
        });
        cardHolder.ignoreButton.setVisibility(View.VISIBLE);
        cardHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdConfigFactory.setIssueNeverShow(getIssueTag());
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
        return getIssueTag();
    }

    /** Fixed without asking the user, so a resolve pass takes these first. */
    @Override
    public boolean isDismissed() {
        return true;
    }

    @Override
    public boolean shouldShow(BoosterBaseActivity activity) {
        return !hasIssue(kind);
    }

    @Override
    public void onShown(BoosterBaseActivity activity) {
    }

    @Override
    public void checkRequirement(BoosterBaseActivity activity, ResultCallback callback) {
        callback.onResult(fix(activity));
    }

    @Override
    public void onRelease() {
    }

    private String getIssueTag() {
        switch (kind) {
            case REAL_TIME_PROTECTION:
                return AdConfigFactory.SECURITY_ISSUE_TYPE_REAL_TIME_PROTECTION;
            case BROWSING_HISTORY:
                return AdConfigFactory.SECURITY_ISSUE_TYPE_BROWSING_HISTORY;
            default:
                return AdConfigFactory.SECURITY_ISSUE_TYPE_CLIPBOARD;
        }
    }

    /** Returns whether the issue is gone afterwards. */
    private boolean fix(BoosterBaseActivity activity) {
        switch (kind) {
            case REAL_TIME_PROTECTION:
                AdConfigFactory.setRealTimeProtectionEnabled(true);
                break;
            case BROWSING_HISTORY:
                // The browser refuses from Android 6 on; the history count then stays.
                if (AdConfigFactory.clearBrowserHistory() >= 0) {
                    SecurityProvider.setBrowserHistoryCount(activity, 0);
                }
                break;
            default:
                AdConfigFactory.clearClipboard();
                break;
        }
        boolean fixed = !hasIssue(kind);
        if (fixed && !counted) {
            counted = true;
            SecurityProvider.addResolvedIssue(activity, getCardType());
        }
        return fixed;
    }
}
