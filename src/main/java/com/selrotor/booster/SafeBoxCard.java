/*
 * A done-page card that promotes the safe box. The constructor builds the title, the subtitle and
 * a caption colored with R.color.ne once, from application resources. bindItemViewHolder fills an
 * ImageCardHolder with these, colors the card, and makes both the card and the caption open
 * SafeBoxActivity. The card is valid only while the safe box setting is enabled, and it logs its
 * viewed event once per instance.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.ContextCompat;

public class SafeBoxCard implements DonePageCard {
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence highlightedText;

    @Override
    public BaseCardViewHolder createItemViewHolder(Context context, DonePageAdapter cardContext, ViewGroup viewGroup) {
        // Delegates to createCardHolder, which ignores the adapter and parent arguments.
        return createCardHolder(context, cardContext, viewGroup);

    }

    public SafeBoxCard() {
        String message = AppContextHolder.getContext().getString(R.string.a2m);
        SpannableString hilightedMessage = new SpannableString(message);
        // The span runs from 0 to the message length, so the whole caption takes the highlight
        // color.
        hilightedMessage.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppContextHolder.getContext(), R.color.ne)), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        title = AppContextHolder.getContext().getString(R.string.a6m);
        subtitle = AppContextHolder.getContext().getString(R.string.a67);
        highlightedText = hilightedMessage;
    }

    @Override
    public String getName() {
        return "SafeBox";
    }

    @Override
    public boolean isValid() {
        return SafeBoxSettings.isEnabled();
    }

    @Override
    public void release() {

    }

    @Override
    public int getViewType() {
        // The layout resource id doubles as the view type, so cards that use the same holder
        // layout share a view type.
        return ImageCardHolder.getLayoutRes();
    }

    public ImageCardHolder createCardHolder(Context context, DonePageAdapter cardContext, ViewGroup viewGroup) {
        // Inflates using only the context; cardContext and viewGroup are not used.
        return new ImageCardHolder(ImageCardHolder.inflate(context));
    }

    /**
     * Per-instance flag, so each new SafeBoxCard logs its first bind once, even when it is rebound
     * later.
     */
    private boolean reportedViewed;

    @Override
    public void bindItemViewHolder(final Context context, DonePageAdapter cardContext, BaseCardViewHolder viewHolder, int index) {
        // Holders of any other type are left untouched.
        if (viewHolder instanceof ImageCardHolder) {
            ImageCardHolder cardHolder = (ImageCardHolder) viewHolder;
            cardHolder.icon.setImageResource(R.drawable.mj);
            cardHolder.title.setText(title);
            cardHolder.subtitle.setText(subtitle);
            cardHolder.caption.setText(highlightedText);

            cardHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.q5));
            ((GradientDrawable) cardHolder.container.getBackground()).setColor(ContextCompat.getColor(context, R.color.ne));
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before navigating, this rewrites the origin extra on the hosting activity's
                    // own intent. Contexts that are not a BoosterBaseActivity skip this step.
                    if (context instanceof BoosterBaseActivity) {
                        Intent activityIntent = ((BoosterBaseActivity) context).getIntent();
                        if (activityIntent != null) {
                            activityIntent.putExtra("EXTRA_ORIGIN_NAME", "CardList");
                        }
                    }
                    Intent intent = new Intent(context, SafeBoxActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    EventLogger.logEvent("DoneCards_Clicked", "CardName", SafeBoxCard.this.getName());
                }
            };
            cardHolder.cardView.setOnClickListener(onClickListener);
            // The same listener on the caption makes the highlighted text clickable as well as the
            // card.
            cardHolder.caption.setOnClickListener(onClickListener);

            if (!reportedViewed) {
                reportedViewed = true;
                EventLogger.logEvent("DonePage_Card_Viewed", "CardName", getName());
            }
        }
    }
}
