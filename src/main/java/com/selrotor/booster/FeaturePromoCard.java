package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A done-page card that suggests one feature: icon, title, subtitle and an action that opens the
 * feature's screen. Producers override isValid when the suggestion depends on the feature's state.
 */
public class FeaturePromoCard implements DonePageCard<FlexibleCardHolder> {
    private final String name;
    private final int iconRes;
    private final int titleRes;
    private final int subtitleRes;
    private final int captionRes;
    private final Class<?> target;
    private boolean viewReported;

    public FeaturePromoCard(String name, int iconRes, int titleRes, int subtitleRes, int captionRes, Class<?> target) {
        this.name = name;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.captionRes = captionRes;
        this.target = target;
    }

    /** The title line; cards with a live value in it override this. */
    protected CharSequence getTitle(Context context) {
        return context.getString(titleRes);
    }

    @Override
    public int getViewType() {
        return FlexibleCardHolder.resolveLayoutId();
    }

    @Override
    public FlexibleCardHolder createItemViewHolder(Context context, DonePageAdapter adapter, ViewGroup parent) {
        return new FlexibleCardHolder(FlexibleCardHolder.inflate(context));
    }

    @Override
    public void bindItemViewHolder(final Context context, DonePageAdapter adapter, BaseCardViewHolder holder, int position) {
        if (!(holder instanceof FlexibleCardHolder)) {
            return;
        }
        FlexibleCardHolder cardHolder = (FlexibleCardHolder) holder;
        cardHolder.icon.setImageResource(iconRes);
        cardHolder.title.setText(getTitle(context));
        cardHolder.subtitle.setText(subtitleRes);
        cardHolder.caption.setText(captionRes);
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, target).putExtra("EXTRA_ORIGIN_NAME", "CardList"));
                EventLogger.logEvent("DoneCards_Clicked", "CardName", name);
            }
        };
        cardHolder.cardView.setOnClickListener(open);
        cardHolder.caption.setOnClickListener(open);
        // Logged once per card object, not on every rebind.
        if (!viewReported) {
            viewReported = true;
            EventLogger.logEvent("DonePage_Card_Viewed", "CardName", name);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
