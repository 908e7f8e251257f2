package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The battery saver's card on the done pages: offered while the saver may be recommended
 * (BatteryRule), it opens the saver.
 */
public class BatteryItemFactory implements DonePageItemProducer {

    @Override
    public String getName() {
        return "BatterySaver";
    }

    @Override
    public DonePageCard getItem(String entrance) {
        return new DonePageCard<FlexibleCardHolder>() {
            private boolean viewReported;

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
                cardHolder.icon.setImageResource(R.drawable.bt);
                cardHolder.title.setText(context.getString(R.string.xp));
                cardHolder.subtitle.setText(context.getString(R.string.battery_low_message));
                cardHolder.caption.setText(context.getString(R.string.battery_save));
                View.OnClickListener open = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, BatterySaverActivity.class));
                        EventLogger.logEvent("DoneCards_Clicked", "CardName", getName());
                    }
                };
                cardHolder.cardView.setOnClickListener(open);
                cardHolder.caption.setOnClickListener(open);
                if (!viewReported) {
                    viewReported = true;
                    EventLogger.logEvent("DonePage_Card_Viewed", "CardName", getName());
                }
            }

            @Override
            public void release() {
            }

            @Override
            public String getName() {
                return BatteryItemFactory.this.getName();
            }

            @Override
            public boolean isValid() {
                return new BatteryRule().isAvailable();
            }
        };
    }
}
