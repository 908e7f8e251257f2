/*
 * Builds the compact form of the done-page security card. The constructor fixes the title, the
 * days-since-last-scan text and the caption once. bindItemViewHolder fills a FlexibleCardHolder,
 * tints it, makes the card and caption start a scan, and logs the viewed event on the first bind
 * only. The card is offered only while SecurityPrefs reports no app scanned in this session.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Compact variant of SecurityDoneCard, with the same texts and click target, using FlexibleCardHolder
 * and a plain caption.
 */
public class SecurityDoneCardSimple implements DonePageCard {
    /**
     * Guards the viewed event so it fires once per instance, however many times the holder is
     * rebound.
     */
    private boolean shown;
    private CharSequence titleText;
    private CharSequence countText;
    private CharSequence detailText;

    @Override
    public BaseCardViewHolder createItemViewHolder(Context context, DonePageAdapter cardContext, ViewGroup parent) {
        return createCardView(context, cardContext, parent);
    }

    public SecurityDoneCardSimple() {
        String daysText;
        // 0 means never scanned. Otherwise a day gap of 0 or less picks the same-day text, exactly
        // 1 the singular text, and larger gaps such as 5 the plural text formatted with that
        // number.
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


        titleText = AppContextHolder.getContext().getString(R.string.a3i);
        countText = daysText;
        // Unlike SecurityDoneCard, the caption is stored as a plain string with no colour span.
        detailText = AppContextHolder.getContext().getString(R.string.a3d);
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
        return FlexibleCardHolder.resolveLayoutId();
    }


    public FlexibleCardHolder createCardView(Context context, DonePageAdapter cardContext, ViewGroup parent) {
        return new FlexibleCardHolder(FlexibleCardHolder.inflate(context));
    }

    @Override
    public void bindItemViewHolder(final Context context, DonePageAdapter cardContext, BaseCardViewHolder holder, int position) {
        // Only a FlexibleCardHolder is filled; another holder type leaves the view as it was.
        if (holder instanceof FlexibleCardHolder) {
            FlexibleCardHolder viewHolder = (FlexibleCardHolder) holder;
            viewHolder.icon.setImageResource(R.drawable.ml);
            viewHolder.title.setText(titleText);
            viewHolder.subtitle.setText(countText);
            viewHolder.caption.setText(detailText);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the click is logged before the scan starts. It is logged even when the
                    // context is not a BoosterBaseActivity and no scan runs.
                    String cardLabel = getName();
                    EventLogger.logEvent("DoneCards_Clicked",
                            "CardName", cardLabel);
                    if (context instanceof BoosterBaseActivity) {
                        Intent intent = ((BoosterBaseActivity) context).getIntent();
                        if (intent != null) {
                            intent.putExtra("EXTRA_ORIGIN_NAME", "CardList");
                        }
                        ScanLauncher.startScan((BoosterBaseActivity) context);
                    }


                }
            };
            viewHolder.cardView.setOnClickListener(onClickListener);
            viewHolder.caption.setOnClickListener(onClickListener);
            // Tints the holder with one fixed opaque ARGB colour, where SecurityDoneCard instead
            // sets card and container colours from resources.
            viewHolder.applyTint(0xFFFF8528);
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
