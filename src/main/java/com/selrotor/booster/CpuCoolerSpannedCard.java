/*
 * Does the same job as the plain CpuCooler card, with a different look. It colors the whole
 * summary with the theme color, uses an ImageCardHolder, sets the card background from a color
 * resource and recolors its container with the theme color. Like the plain card, it counts as
 * valid only while the device is not cooled. Its click opens the cooler or the result screen
 * depending on the state at click time. The view event is logged once per instance.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.ContextCompat;

public class CpuCoolerSpannedCard implements DonePageCard {
    private CharSequence titleText;
    private CharSequence subtitleText;
    private CharSequence summaryText;
    /**
     * Makes sure the view event is logged at most once per card instance, even across repeated
     * binds.
     */
    private boolean viewReported;

    public CpuCoolerSpannedCard() {
        String summary = AppContextHolder.getContext().getString(R.string.a2y);
        SpannableString summarySpanned = new SpannableString(summary);
        // The span runs from 0 to the string's length, so the theme color covers the whole summary
        // text.
        summarySpanned.setSpan(new ForegroundColorSpan(ThemeUtils.getThemeColor()), 0, summary.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText = AppContextHolder.getContext().getString(R.string.a30);
        subtitleText = AppContextHolder.getContext().getString(R.string.a2z);
        summaryText = summarySpanned;
    }

    @Override
    public String getName() {
        return "CpuCooler";
    }

    @Override
    public boolean isValid() {
        // The card counts as valid only while the device is not yet cooled.
        return !MemoryUsageEstimator.getInstance().isCooled();
    }

    @Override
    public int getViewType() {
        return ImageCardHolder.getLayoutRes();
    }

    @Override
    public ImageCardHolder createItemViewHolder(Context context, DonePageAdapter cardContext, ViewGroup parent) {
        return new ImageCardHolder(ImageCardHolder.inflate(context));
    }

    @Override
    public void bindItemViewHolder(final Context context, final DonePageAdapter cardContext, BaseCardViewHolder viewHolder, int position) {
        // Only an ImageCardHolder is bound, and any other holder is left untouched.
        if (viewHolder instanceof ImageCardHolder) {
            ImageCardHolder simpleCardHolder = (ImageCardHolder) viewHolder;
            simpleCardHolder.icon.setImageResource(R.drawable.md);
            simpleCardHolder.title.setText(titleText);
            simpleCardHolder.subtitle.setText(subtitleText);
            simpleCardHolder.caption.setText(summaryText);
            // The next line casts the container's background to GradientDrawable, so the layout
            // has to give that container a shape drawable or binding throws ClassCastException.
            simpleCardHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lu));
            ((GradientDrawable) simpleCardHolder.container.getBackground()).setColor(ThemeUtils.getThemeColor());
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tags the host activity's own intent with the origin before leaving it.
                    if (context instanceof BoosterBaseActivity) {
                        Intent intent = ((BoosterBaseActivity) context).getIntent();
                        if (intent != null) {
                            intent.putExtra("EXTRA_ORIGIN_NAME", "CardList");
                        }
                    }

                    // The cooled state is read again at click time to choose between the cooler
                    // and its result screen.
                    if (!MemoryUsageEstimator.getInstance().isCooled()) {
                        Intent cpuIntent = new Intent(context, CpuCoolerActivity.class);
                        context.startActivity(cpuIntent);
                    } else {
                        Intent cpuIntent = new Intent(context, CpuCoolerResultActivity.class);
                        context.startActivity(cpuIntent);
                    }
                    EventLogger.logEvent("DoneCards_Clicked", "CardName", getName());
                }
            };
            simpleCardHolder.cardView.setOnClickListener(onClickListener);
            simpleCardHolder.caption.setOnClickListener(onClickListener);

            // The first bind logs the view event, and later binds skip it.
            if (!viewReported) {
                viewReported = true;

                EventLogger.logEvent("DonePage_Card_Viewed", "CardName", getName());
            }
        }

    }

    @Override
    public void release() {

    }
}
