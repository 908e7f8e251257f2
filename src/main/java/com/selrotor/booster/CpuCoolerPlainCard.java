/*
 * A done-page card that promotes the CPU cooler and counts as valid only while
 * MemoryUsageEstimator reports the device as not cooled. The constructor resolves the three texts
 * once from the application context. Binding fills a FlexibleCardHolder and gives the card and its
 * caption one shared listener. That listener tags the host activity's intent, opens the cooler or
 * the result screen depending on the cooled state at click time, and logs the click. The view
 * event is logged once per card instance.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public class CpuCoolerPlainCard implements DonePageCard {

    private CharSequence titleText;
    private CharSequence subtitleText;
    private CharSequence summaryText;
    /**
     * Makes sure the view event is logged at most once per card instance, even if the holder is
     * bound many times.
     */
    private boolean viewReported;

    public CpuCoolerPlainCard() {
        titleText = AppContextHolder.getContext().getString(R.string.a30);
        subtitleText = AppContextHolder.getContext().getString(R.string.a2z);
        summaryText = AppContextHolder.getContext().getString(R.string.a2y);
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
        return FlexibleCardHolder.resolveLayoutId();
    }

    @Override
    public FlexibleCardHolder createItemViewHolder(Context context, DonePageAdapter cardContext, ViewGroup parent) {
        return new FlexibleCardHolder(FlexibleCardHolder.inflate(context));
    }

    @Override
    public void bindItemViewHolder(final Context context, final DonePageAdapter cardContext, BaseCardViewHolder viewHolder, int position) {
        // Only an FlexibleCardHolder is bound. Any other holder is left untouched.
        if (viewHolder instanceof FlexibleCardHolder) {
            FlexibleCardHolder iconCardHolder = (FlexibleCardHolder) viewHolder;
            iconCardHolder.icon.setImageResource(R.drawable.md);
            iconCardHolder.title.setText(titleText);
            iconCardHolder.subtitle.setText(subtitleText);
            iconCardHolder.caption.setText(summaryText);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes the origin into the host activity's own intent, not into the intent
                    // that is started below.
                    if (context instanceof BoosterBaseActivity) {
                        Intent intent = ((BoosterBaseActivity) context).getIntent();
                        if (intent != null) {
                            intent.putExtra("EXTRA_ORIGIN_NAME", "CardList");
                        }
                    }

                    // The cooled state is read again at click time because it can change after
                    // binding, and it decides which activity opens.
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
            iconCardHolder.cardView.setOnClickListener(onClickListener);
            // The caption gets the same listener, so tapping it acts the same as tapping the card.
            iconCardHolder.caption.setOnClickListener(onClickListener);

            iconCardHolder.applyTint(-10503175);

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
