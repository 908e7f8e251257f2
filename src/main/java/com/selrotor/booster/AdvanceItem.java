/*
 * Renders one AdvanceInfo as an adapter row. Two flags choose among four layouts and decide
 * whether the subtitle may show. Binding writes the icon, title, subtitle, badge and divider into
 * the holder and records whether a badge is shown, which AdvanceFragment reads for reporting.
 * setInfo swaps the data, and the new values appear after the adapter rebinds the row.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.res.Resources;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class AdvanceItem extends FlexItem<AdvanceItem.ItemHolder>
        implements ExpandableItem<ColorTextItem> {
    /**
     * Reflects only the most recent bind and stays false until the row is first bound.
     */
    private boolean badgeVisible;
    private boolean privacyMode;
    private boolean advancedMode;
    private boolean showDivider = true;
    private AdvanceInfo info;
    private ColorTextItem header;
    private Context context;

    public AdvanceItem(boolean privacyMode, boolean advancedMode, Context context, AdvanceInfo info) {
        this.privacyMode = privacyMode;
        this.advancedMode = advancedMode;
        this.context = context;
        this.info = info;
    }

    @Override
    public ItemHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ItemHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, ItemHolder holder, int position, List payloads) {
        Resources resources = context.getResources();
        VectorDrawableCompat drawable = VectorDrawableCompat.create(resources, info.getIconRes(), null);
        holder.iconView.setImageDrawable(drawable);
        holder.titleView.setText(info.getTitleRes());
        // The subtitle shows only when both flags are false and a description id is set.
        if (info.getDescriptionRes() != 0 && (!privacyMode && !advancedMode)) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(info.getDescriptionRes());
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
        // Example: a count of 42 shows "42", a count of 150 shows the R.string.wc text, and 0 or
        // less hides the badge.
        if (info.getBadgeCount() > 0) {
            badgeVisible = true;
            holder.badgeLayout.setVisibility(View.VISIBLE);
            holder.badgeCount.setVisibility(View.VISIBLE);
            if (info.getBadgeCount() > 99) {
                holder.badgeCount.setText(R.string.wc);
            } else {
                holder.badgeCount.setText(String.valueOf(info.getBadgeCount()));
            }
        } else {
            badgeVisible = false;
            holder.badgeLayout.setVisibility(View.GONE);
            holder.badgeCount.setVisibility(View.GONE);
        }
        // A showDivider of false hides the divider; otherwise its visibility is left untouched.
        if (!showDivider) {
            holder.divider.setVisibility(View.GONE);
        }
    }

    public boolean isBadgeVisible() {
        return badgeVisible;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity equality makes two items with the same info distinct to the adapter.
        return this == obj;
    }

    @Override
    public int getLayoutId() {
        // Example: privacy grid items (true, false) use e_, the advanced list (false, true) uses
        // ec, and the safe-box row (false, false) uses ea.
        if (advancedMode) {
            return privacyMode ? R.layout.eb : R.layout.ec;
        } else {
            return privacyMode ? R.layout.e_ : R.layout.ea;
        }
    }

    @Override
    public ColorTextItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(ColorTextItem header) {
        this.header = header;
    }

    public void setInfo(AdvanceInfo info) {
        this.info = info;
    }

    public AdvanceInfo getInfo() {
        return info;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    class ItemHolder extends BaseViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        RelativeLayout badgeLayout;
        TextView badgeCount;
        View divider;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        ItemHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            titleView = view.findViewById(R.id.aoz);
            subtitleView = view.findViewById(R.id.aoy);
            iconView = view.findViewById(R.id.aov);
            badgeLayout = view.findViewById(R.id.atq);
            badgeCount = view.findViewById(R.id.ap1);
            divider = view.findViewById(R.id.m5);
        }
    }
}
