/*
 * Shows a done-page card with the combined junk and private item count from OrganizerPrefs and a
 * row of icons for those items. A click opens NotificationOrganizerActivity. isValid shows the
 * card only while the organizer is on and at least one item exists. Binding fills as many icon
 * slots as the holder has and puts an overflow icon in the last slot when there are more items
 * than slots.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.GenericRequestBuilder;

import java.util.List;
import java.util.Locale;

public class OrganizerDetailCard2 implements DonePageCard {
    /**
     * Both texts are read once, when the card is constructed; title is the heading and subtitle is
     * used as the button caption.
     */
    private CharSequence title = AppContextHolder.getContext().getString(R.string.ez);
    private CharSequence subtitle = AppContextHolder.getContext().getString(R.string.a3v);
    private boolean cardViewTracked;

    public OrganizerDetailCard2() {
    }

    @Override
    public BaseCardViewHolder createItemViewHolder(Context context, DonePageAdapter cardContext, ViewGroup parent) {
        return createCardView(context, cardContext, parent);
    }

    @Override
    public String getName() {
        return "OrganizerDetail";
    }

    @Override
    public boolean isValid() {
        // Both conditions are needed: with the organizer on but zero items, the card is not
        // offered.
        return NotificationUtils.isOrganizerOn() && OrganizerPrefs.getJunkCount() + OrganizerPrefs.getPrivateCount() > 0;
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
        if (holder instanceof FlexibleCardHolder) {
            final FlexibleCardHolder cardHolder = (FlexibleCardHolder) holder;
            cardHolder.icon.setImageResource(R.drawable.mx);

            int count = OrganizerPrefs.getPrivateCount() + OrganizerPrefs.getJunkCount();
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
            String ss = String.format(Locale.ENGLISH, "%d", count);
            // The plural form is chosen by count and filled with the formatted number, for example
            // 1 against 3 items.
            String subtitle = AppContextHolder.getContext().getResources().getQuantityString(R.plurals.v, count, ss);
            cardHolder.title.setText(title);
            cardHolder.subtitle.setText(subtitle);
            // this.subtitle is the field used as the caption; the local subtitle above is the
            // count text.
            cardHolder.caption.setText(this.subtitle);
            cardHolder.row.setVisibility(View.VISIBLE);

            // Junk packages come first, so their icons take the leading slots.
            List<String> packageNames = OrganizerPrefs.getJunkPackages();
            packageNames.addAll(OrganizerPrefs.getPrivatePackages());

            int count2 = 0;
            // With 5 slots: 3 packages give count2 = 3 and hide slots 3 and 4; 7 packages give
            // count2 = 4 and put the overflow icon in slot 4.
            if (packageNames.size() <= cardHolder.images.size()) {
                count2 = packageNames.size();
                for (int i = packageNames.size(); i < cardHolder.images.size(); i++) {
                    cardHolder.images.get(i).setVisibility(View.INVISIBLE);
                }
            } else {
                // More items than slots: the last slot shows an overflow icon
                count2 = cardHolder.images.size() - 1;
                cardHolder.images.get(cardHolder.images.size() - 1).setImageResource(R.drawable.kh);
            }
            for (int i = 0; i < count2; i++) {
                // Entries with an empty name are skipped, and their slot is not changed here.
                if (!TextUtils.isEmpty(packageNames.get(i))) {
                    // Two sentinel names get built-in vector icons; any other entry is treated as
                    // a package name and its app icon is loaded into the slot.
                    if (TextUtils.equals(packageNames.get(i), "GUIDE_ITEM_PACKAGE_NAME_JUNK_NOTIFICATION")) {
                        cardHolder.images.get(i).setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.lj, null));
                    } else if (TextUtils.equals(packageNames.get(i), "GUIDE_ITEM_PACKAGE_NAME_PRIVATE_MSG")) {
                        cardHolder.images.get(i).setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.m8, null));
                    } else {
                        ((GenericRequestBuilder) AppIconLoader.createRequest(context))
                                .load(packageNames.get(i))
                                .into(cardHolder.images.get(i));
                    }

                    cardHolder.images.get(i).setVisibility(View.VISIBLE);
                }
            }

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof BoosterBaseActivity) {
                        Intent intent = ((BoosterBaseActivity) context).getIntent();
                        if (intent != null) {
                            intent.putExtra("EXTRA_ORIGIN_NAME", "CardList");
                        }
                    }
                    // Started from the card's own context, with NEW_TASK added so the launch also
                    // works when that context is not an activity.
                    Intent intent = new Intent(context, NotificationOrganizerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                    EventLogger.logEvent("DoneCards_Clicked", "CardName", getName());
                }
            };
            cardHolder.cardView.setOnClickListener(onClickListener);
            cardHolder.caption.setOnClickListener(onClickListener);
            cardHolder.applyTint(0xFF5FBBF9);
            // The view event is logged only on the first bind of this instance.
            if (!cardViewTracked) {
                cardViewTracked = true;
                EventLogger.logEvent("DonePage_Card_Viewed", "CardName", getName());
            }
        }
    }

    /**
     * No handler or poll is kept, so there is nothing to stop.
     */
    @Override
    public void release() {

    }
}
