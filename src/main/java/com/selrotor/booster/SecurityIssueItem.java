package com.selrotor.booster;

import android.support.v7.widget.RecyclerView;

/**
 * One issue card on the security result page (SecurityIssueAdapter): a malicious app, a privacy
 * risk or a suggestion, which the user fixes, ignores or leaves. The page walks the cards through
 * checkRequirement one by one when the user asks to resolve them all.
 */
public interface SecurityIssueItem {

    RecyclerView.ViewHolder createViewHolder(BoosterBaseActivity activity);

    void bindViewHolder(BoosterBaseActivity activity, RecyclerView.ViewHolder holder, int position, Listener listener);

    /** The section: 1 high risk, 2 medium risk, 3 suggestion. */
    int getCardType();

    /** Also the view type, so cards with one layout share their holders. */
    int getLayoutId();

    String getCardName();

    /** True once the card needs nothing more of the user; such cards are resolved first. */
    boolean isDismissed();

    /** Asked when the user comes back from what the card opened: true when the issue is gone. */
    boolean shouldShow(BoosterBaseActivity activity);

    /** Called before a resolve pass, so the card can refresh its state. */
    void onShown(BoosterBaseActivity activity);

    /** Resolves the issue, asking the user where needed; the callback says whether it is gone. */
    void checkRequirement(BoosterBaseActivity activity, ResultCallback callback);

    void onRelease();

    /** What the user did on the card; each ends in the card leaving the list but onOpen. */
    interface Listener {
        void onResolved();

        void onConfirm();

        /** The card opened another screen to fix the issue there. */
        void onOpen();

        void onCancel();

        void onFinished();
    }

    interface ResultCallback {
        void onResult(boolean resolved);
    }
}
