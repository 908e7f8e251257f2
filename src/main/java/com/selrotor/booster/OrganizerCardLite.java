/*
 * Runs the same access prompt and polling flow as OrganizerCard on a FlexibleCardHolder. The title
 * and button are plain strings, and only the subtitle carries color spans. bindItemViewHolder
 * wires a click that opens or removes the card when access exists, or otherwise pauses the
 * settings lock and starts pollRunnable on a main-looper handler. The click and the poll share
 * checkCount, and release sets destroyed. On release the poll resumes the lock but leaves the hint
 * tip in place.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

/**
 * Same access prompt and polling flow as OrganizerCard, laid out in an FlexibleCardHolder with plain
 * title and button text.
 */
public class OrganizerCardLite implements DonePageCard {
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence buttonText;
    /**
     * Set only by release and read by the poll before rescheduling.
     */
    private boolean destroyed;
    /**
     * Keeps the view event to one log per card instance across rebinds.
     */
    private boolean cardViewTracked;
    /**
     * Main-looper handler, so the poll runs on the UI thread alongside binding.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reset by each polling click; counts runs so the poll stops at 60.
     */
    private int checkCount;
    // Polls every 2 seconds, up to 60 times, until notification access is granted
    private Runnable pollRunnable = new Runnable() {
        // Captured when the card is created, before any click sets the prompt flag. On success,
        // NotificationOrganizerActivity opens only if the prompt had not been shown when this card was built.
        private boolean initiallyPrompted = OrganizerPrefs.isPromptShown();

        @Override
        public void run() {
            // Counting before the check makes the first run 1, so 59 runs reschedule and the 60th
            // ends the poll.
            checkCount++;
            if (NotificationListenerChecker.isNotificationListenerEnabled(AppContextHolder.getContext())) {
                // Removes the hint tip and undoes the click's lock pause once access is granted.
                NotificationManagerHelper.getInstance().dismissHintTip();
                LockSettings.resumeLockFor("com.android.settings");
                OrganizerTracker.trackActivated();
                // Uses the prompt flag captured at construction, not the one the click has since
                // set to true.
                if (!initiallyPrompted) {
                    Intent intent = new Intent(AppContextHolder.getContext(), NotificationOrganizerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME", "CardList");
                    AppContextHolder.getContext().startActivity(intent);
                }
                EventLogger.logEvent("NotiOrganizer_ActivateSuccessfully", "Entrance", "CardList");
            } else {
                // 60 checks at 2000 ms apart is about 120 s. At the limit, or once the card is
                // released, the pause set by the click is lifted.
                if (!destroyed && checkCount < 60) {
                    handler.postDelayed(this, 2000);
                } else {
                    LockSettings.resumeLockFor("com.android.settings");
                }
            }
        }
    };


    /**
     * Dark translucent ARGB colors (0x8A and 0x4D alpha over black) are used on the subtitle,
     * unlike the white ones in OrganizerCard.
     */
    public OrganizerCardLite() {
        title = AppContextHolder.getContext().getString(R.string.zo);
        String title2 = AppContextHolder.getContext().getString(R.string.zn) + " ";
        String app_name = AppContextHolder.getContext().getString(R.string.k2);
        String subtitle = title2 + app_name;
        SpannableString subtitleString = new SpannableString(subtitle);
        subtitleString.setSpan(new ForegroundColorSpan(0x8A000000), 0, title2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Starts one character before the end of the first part, so the trailing space is also
        // covered by the second color.
        subtitleString.setSpan(new ForegroundColorSpan(0x4D000000), title2.length() - 1, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.subtitle = subtitleString;

        buttonText = AppContextHolder.getContext().getString(R.string.l4);
    }

    @Override
    public BaseCardViewHolder createItemViewHolder(Context context, DonePageAdapter cardContext, ViewGroup parent) {
        return createCardView(context, cardContext, parent);
    }

    @Override
    public String getName() {
        return "Organizer";
    }

    @Override
    public boolean isValid() {
        // Same rule as OrganizerCard: API 18+ and either listener access missing or the organizer
        // off.
        return Build.VERSION.SDK_INT >= 18 && (!NotificationListenerChecker.isNotificationListenerEnabled(AppContextHolder.getContext()) || !OrganizerPrefs.isOrganizerEnabled());
    }

    @Override
    public int getViewType() {
        return FlexibleCardHolder.resolveLayoutId();
    }

    public FlexibleCardHolder createCardView(Context context, DonePageAdapter cardContext, ViewGroup parent) {
        return new FlexibleCardHolder(FlexibleCardHolder.inflate(context));
    }

    @Override
    public void bindItemViewHolder(final Context context, final DonePageAdapter cardContext, final BaseCardViewHolder holder, int position) {
        // Holders of any other type are left untouched.
        if (holder instanceof FlexibleCardHolder) {
            FlexibleCardHolder cardHolder = (FlexibleCardHolder) holder;
            cardHolder.icon.setImageResource(R.drawable.mh);
            cardHolder.title.setText(title);
            cardHolder.subtitle.setText(subtitle);
            cardHolder.caption.setText(buttonText);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof BoosterBaseActivity) {
                        Intent intent = ((BoosterBaseActivity) context).getIntent();
                        if (intent != null) {
                            intent.putExtra("EXTRA_ORIGIN_NAME", "CardList");
                        }
                    }
                    EventLogger.logEvent("DoneCards_Clicked", "CardName", getName());
                    // Read before setting so the branch sees the prompt state as it was before
                    // this click.
                    boolean originalPromptShown = OrganizerPrefs.isPromptShown();
                    OrganizerPrefs.setPromptShown(true);
                    if (NotificationListenerChecker.isNotificationListenerEnabled(AppContextHolder.getContext())) {
                        if (originalPromptShown) {
                            // Granted and already prompted: the card removes itself instead of
                            // reopening the organizer.
                            cardContext.removeCard(OrganizerCardLite.this);
                        } else {
                            Intent intent = new Intent(AppContextHolder.getContext(), NotificationOrganizerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("EXTRA_ENTER_ORGANIZER_BLOCK_ORIGIN_NAME", "CardList");
                            AppContextHolder.getContext().startActivity(intent);
                        }
                        EventLogger.logEvent("NotiOrganizer_ActivateSuccessfully", "Entrance", "CardList");
                    } else {
                        checkCount = 0;
                        // Drops any earlier pending poll so a repeat click restarts a single chain
                        // from 0.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(pollRunnable, 2000);
                        // Lifted again by pollRunnable on success, at the 60-run limit, or after
                        // release.
                        LockSettings.pauseLockFor("com.android.settings");
                        OrganizerTracker.trackAuthorizedPage();
                        EventLogger.logEvent("NotiOrganizer_AuthorizedPageViewed", "Entrance", "CardList");
                        String hintTip = AppContextHolder.getContext().getString(R.string.zi, AppContextHolder.getContext().getString(R.string.app_name));
                        NotificationManagerHelper.getInstance().showHintTip(AppContextHolder.getContext(), hintTip, 1002);
                    }
                }
            };
            cardHolder.cardView.setOnClickListener(onClickListener);
            cardHolder.caption.setOnClickListener(onClickListener);
            // Applies a light blue tint (opaque ARGB) to the holder.
            cardHolder.applyTint(0xFF5FBBF9);
            if (!cardViewTracked) {
                cardViewTracked = true;
                EventLogger.logEvent("DonePage_Card_Viewed", "CardName", getName());
            }
        }
    }

    @Override
    public void release() {
        // A run that is already posted still fires once and then stops on this flag.
        destroyed = true;
    }
}
