package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The done page's card for the data monitor: it offers to set a data plan while none is set.
 */
public class DataMonitorCardFactory implements DonePageItemProducer {

    @Override
    public String getName() {
        return "DataMonitor";
    }

    @Override
    public DonePageCard getItem(String entrance) {
        return new DataMonitorCard();
    }

    static class DataMonitorCard implements DonePageCard {
        private boolean viewReported;

        @Override
        public String getName() {
            return "DataMonitor";
        }

        @Override
        public boolean isValid() {
            return DataMonitorSupport.getDataLimit() <= 0L;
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
        public void bindItemViewHolder(final Context context, DonePageAdapter adapter, BaseCardViewHolder viewHolder, int position) {
            if (!(viewHolder instanceof FlexibleCardHolder)) {
                return;
            }
            FlexibleCardHolder holder = (FlexibleCardHolder) viewHolder;
            holder.title.setText(R.string.data_monitor_title);
            holder.subtitle.setText(R.string.data_monitor_intro);
            holder.caption.setText(R.string.data_monitor_start);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, DataMonitorIntroActivity.class));
                    EventLogger.logEvent("DoneCards_Clicked", "CardName", getName());
                }
            };
            holder.cardView.setOnClickListener(onClickListener);
            holder.caption.setOnClickListener(onClickListener);
            if (!viewReported) {
                viewReported = true;
                EventLogger.logEvent("DonePage_Card_Viewed", "CardName", getName());
            }
        }

        @Override
        public void release() {
        }
    }
}
