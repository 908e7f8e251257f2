/*
 * A done-page card that invites the user to run a security scan and tells how long ago the last
 * scan was. The constructor computes its texts once from SecurityPrefs, so every rebind shows the
 * same texts. bindItemViewHolder fills an ImageCardHolder, makes the card and caption start a
 * scan, and logs a viewed event only on the first bind of each instance. The card offers itself
 * only while no app has been scanned in the current session.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

public class SecurityDoneCard implements DonePageCard {
    private CharSequence titleText;
    private CharSequence countText;
    private CharSequence detailText;
    /**
     * Set on the first bind, so the viewed event is logged once per card instance rather than on
     * each rebind.
     */
    private boolean shown;

    @Override
    public BaseCardViewHolder createItemViewHolder(Context context, DonePageAdapter cardContext, ViewGroup parent) {
        return createCardView(context, cardContext, parent);
    }

    public SecurityDoneCard() {
        String daysText;
        // A stored time of 0 means no scan yet. Otherwise the day gap picks the text: 0 or less
        // uses the same-day text, exactly 1 the singular form, and a gap such as 3 the plural form
        // formatted with 3.
        if (SecurityPrefs.getLastScanTime(AppContextHolder.getContext()) == 0) {
            daysText = AppContextHolder.getContext().getString(R.string.a3h);
        } else {
            int daysBetween = TimeUtils.getDaysSince(SecurityPrefs.getLastScanTime(AppContextHolder.getContext()));
            if (daysBetween <= 0) {
                daysText = AppContextHolder.getContext().getString(R.string.a3g);
            } else if (daysBetween == 1) {
                daysText = AppContextHolder.getContext().getString(R.string.a3e, daysBetween);
            } else {
                daysText = AppContextHolder.getContext().getString(R.string.a3f, daysBetween);
            }
        }

        String caption = AppContextHolder.getContext().getString(R.string.a3d);
        SpannableString spannableString = new SpannableString(caption);
        // The colour span covers the whole caption, from index 0 to its length.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppContextHolder.getContext(), R.color.lo)),
                0, caption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        titleText = AppContextHolder.getContext().getString(R.string.a3i);
        countText = daysText;
        detailText = spannableString;
    }

    @Override
    public String getName() {
        return "Security";
    }

    @Override
    public boolean isValid() {
        return !SecurityPrefs.getHasScannedAppInSession(AppContextHolder.getContext());
    }

    @Override
    public int getViewType() {
        return ImageCardHolder.getLayoutRes();
    }


    public ImageCardHolder createCardView(Context context, DonePageAdapter cardContext, ViewGroup parent) {
        return new ImageCardHolder(ImageCardHolder.inflate(context));
    }

    @Override
    public void bindItemViewHolder(final Context context, DonePageAdapter cardContext, BaseCardViewHolder holder, int position) {
        // Holders of any other type are left untouched.
        if (holder instanceof ImageCardHolder) {
            ImageCardHolder viewHolder = (ImageCardHolder) holder;
            viewHolder.icon.setImageResource(R.drawable.ml);
            viewHolder.title.setText(titleText);
            viewHolder.subtitle.setText(countText);
            viewHolder.caption.setText(detailText);
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.md));

            // The container's background must be a GradientDrawable; any other drawable type makes
            // this cast throw ClassCastException.
            GradientDrawable drawable = (GradientDrawable) viewHolder.container.getBackground();
            drawable.setColor(ContextCompat.getColor(context, R.color.me));


            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scan starts only from a BoosterBaseActivity context, after the origin
                    // extra is written onto that activity's own intent. The click event is logged
                    // in every case.
                    if (context instanceof BoosterBaseActivity) {
                        Intent intent = ((BoosterBaseActivity) context).getIntent();
                        if (intent != null) {
                            intent.putExtra("EXTRA_ORIGIN_NAME", "CardList");
                        }
                        ScanLauncher.startScan((BoosterBaseActivity) context);
                    }

                    String cardLabel = getName();
                    EventLogger.logEvent("DoneCards_Clicked",
                            "CardName", cardLabel);
                }
            };
            viewHolder.cardView.setOnClickListener(onClickListener);
            viewHolder.caption.setOnClickListener(onClickListener);
            if (!shown) {
                shown = true;
                String cardLabel = getName();
                EventLogger.logEvent("DonePage_Card_Viewed",
                        "CardName", cardLabel);
            }
        }
    }

    @Override
    public void release() {

    }


}
