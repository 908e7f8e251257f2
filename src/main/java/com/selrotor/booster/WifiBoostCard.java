/*
 * Done-page card that offers the wifi boost screen. The constructor loads the title and
 * description from resources and builds an action label colored across its full length. isValid
 * decides whether the card is offered, and bindItemViewHolder fills an ImageCardHolder, wires the
 * click that opens WifiBoostActivity2 and logs one view event per card instance.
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

public class WifiBoostCard implements DonePageCard {

    private CharSequence title;
    private CharSequence description;
    private CharSequence actionLabel;
    /**
     * Ensures "DonePage_Card_Viewed" is logged once per card instance, not on every rebind.
     */
    private boolean analyticsReported;

    public WifiBoostCard() {
        String actionLabel = AppContext2.getContext().getString(R.string.a3q);
        SpannableString spannableString = new SpannableString(actionLabel);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(AppContext2.getContext(), R.color.lo));
        spannableString.setSpan(colorSpan, 0, actionLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.title = AppContext2.getContext().getResources().getString(R.string.a3s);
        this.description = AppContext2.getContext().getString(R.string.a3r);
        this.actionLabel = spannableString;
    }

    @Override
    public String getName() {
        return "WifiBooster";
    }

    @Override
    public boolean isValid() {
        // Offered only on a wifi connection, and only while neither session flag has been set by a
        // successful clean in WifiBoostActivity.
        return WifiUtils.isWifiConnected() && !MemoryBoostProvider.isMemoryCleanValidInCurrentSession() && !MemoryBoostProvider.isMemoryRealCleanInCurrentSession();
    }

    @Override
    public int getViewType() {
        return ImageCardHolder.getLayoutRes();
    }

    @Override
    public ImageCardHolder createItemViewHolder(Context context, DonePageAdapter adapter, ViewGroup parent) {
        return new ImageCardHolder(ImageCardHolder.inflate(context));
    }

    @Override
    public void bindItemViewHolder(final Context context, DonePageAdapter adapter, BaseCardViewHolder holder, int position) {
        // Other holder types are left untouched.
        if (holder instanceof ImageCardHolder) {
            final ImageCardHolder wifiCardHolder = (ImageCardHolder) holder;

            wifiCardHolder.icon.setImageResource(R.drawable.mp);
            wifiCardHolder.title.setText(title);

            wifiCardHolder.subtitle.setText(description);
            wifiCardHolder.caption.setText(actionLabel);
            wifiCardHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.mi));
            ((GradientDrawable) wifiCardHolder.container.getBackground()).setColor(ContextCompat.getColor(context, R.color.mj));

            wifiCardHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tags the hosting activity's own intent with the origin "CardList" before
                    // launching, but only when the context is a BoosterBaseActivity.
                    if (context instanceof BoosterBaseActivity) {
                        Intent intent = ((BoosterBaseActivity) context).getIntent();
                        if (intent != null) {
                            intent.putExtra("EXTRA_ORIGIN_NAME", "CardList");
                        }
                    }

                    Intent intent = new Intent(context, WifiBoostActivity2.class);
                    context.startActivity(intent);

                    EventLogger.logEvent("DoneCards_Clicked", "CardName", getName());
                }
            });

            if (!analyticsReported) {
                analyticsReported = true;
                EventLogger.logEvent("DonePage_Card_Viewed", "CardName", getName());
            }
        }
    }

    @Override
    public void release() {
    }
}
