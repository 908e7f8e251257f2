/*
 * Supplies a done-page card whose texts are read once at construction and whose holder the adapter
 * builds and fills through this interface. createItemViewHolder delegates to createFlexibleHolder.
 * bindItemViewHolder fills only that holder type, wires one click listener to both the card and
 * its caption, and logs a view event the first time it binds.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public class CardListProvider implements DonePageCard {
	private CharSequence title;
	private CharSequence description;
	private CharSequence actionText;
	/**
	 * Set on the first bind so the view event is logged once per provider instance, however often
	 * the card is rebound.
	 */
	private boolean cardViewed;

	public CardListProvider() {
		title = AppContext2.getContext().getString(R.string.rj);
		description = AppContext2.getContext().getString(R.string.a34);
		actionText = AppContext2.getContext().getString(R.string.oj);
	}

	@Override
	public BaseCardViewHolder createItemViewHolder(Context context, DonePageAdapter adapter, ViewGroup parent) {
		return createFlexibleHolder(context, adapter, parent);
	}

	@Override
	public String getName() {
		return "GameBooster";
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public int getViewType() {
		// The view type is the holder's layout resource id, so the type always matches the layout
		// the holder inflates.
		return FlexibleCardHolder.resolveLayoutId();
	}

	public FlexibleCardHolder createFlexibleHolder(final Context context, DonePageAdapter adapter, ViewGroup parent) {
		return new FlexibleCardHolder(FlexibleCardHolder.inflate(context));
	}

	@Override
	public void bindItemViewHolder(final Context context, DonePageAdapter adapter, BaseCardViewHolder holder, int position) {
		if (!(holder instanceof FlexibleCardHolder)) {
			return;
		}

		FlexibleCardHolder typedHolder = (FlexibleCardHolder) holder;
		typedHolder.icon.setImageResource(R.drawable.mf);
		typedHolder.title.setText(title);
		typedHolder.subtitle.setText(description);
		typedHolder.caption.setText(actionText);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (context instanceof BoosterBaseActivity) {
					Intent intent = ((BoosterBaseActivity)context).getIntent();
					// The extra goes on the hosting activity's own intent, not on the intent that
					// starts CardListActivity.
					if (intent != null) intent.putExtra("EXTRA_ORIGIN_NAME", "CardList");
				}
				context.startActivity(new Intent(context, CardListActivity.class));
				EventLogger.logEvent("DoneCards_Clicked", "CardName", getName());
			}
		};
		typedHolder.cardView.setOnClickListener(listener);
		typedHolder.caption.setOnClickListener(listener);
		typedHolder.applyTint(0xFFFF8528);

		if (!cardViewed) {
			cardViewed = true;
			EventLogger.logEvent("DonePage_Card_Viewed", "CardName", getName());
		}
	}

	@Override
	public void release() {
	}
}
