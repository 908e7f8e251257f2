/*
 * A row for ItemAdapter2 that shows a tinted vector icon, a title from a string resource, and a
 * separator. createViewHolder inflates the row, and ViewHolder looks up its three views once.
 * bindViewHolder then loads and tints the icon and sets the title on every bind. The stored id is
 * only returned by getItemId and plays no part in binding. equals compares identity, so two items
 * with the same id and resources stay distinct.
 */
package com.selrotor.booster;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class IconTextItemDelegate extends FlexItem<IconTextItemDelegate.ViewHolder> {
    private int itemId;
    private int titleResId;
    /**
     * True by default; setShowSeparator(false) takes effect at the next bind.
     */
    private boolean showSeparator = true;
    private int iconResId;
    private Context context;

    class ViewHolder extends BaseViewHolder {

        TextView titleText;
        ImageView iconView;
        View separatorView;

        ViewHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            titleText = (TextView) view.findViewById(R.id.aoz);
            iconView = (ImageView) view.findViewById(R.id.aov);
            separatorView = view.findViewById(R.id.m5);
        }
    }

    public IconTextItemDelegate(Context context, int id, int titleResId, int iconResId) {
        this.itemId = id;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.context = context;
    }

    @Override
    public ViewHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.ec, parent, false), adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, ViewHolder holder, int position, List payloads) {
        // VectorDrawableCompat.create returns null when the resource cannot be loaded; in that
        // case the icon view is left unchanged.
        Drawable drawable = VectorDrawableCompat.create(context.getResources(), iconResId, null);
        if (null != drawable) {
            // SRC_IN keeps the icon's shape from its alpha and fills it with R.color.oo, replacing
            // the vector's own colours.
            drawable.setColorFilter(context.getResources().getColor(R.color.oo), PorterDuff.Mode.SRC_IN);
            holder.iconView.setImageDrawable(drawable);
        }
        holder.titleText.setText(titleResId);
        // This only ever hides the separator; nothing here sets it back to visible.
        if (!showSeparator) {
            holder.separatorView.setVisibility(View.GONE);
        }
    }

    public int getItemId() {
        return itemId;
    }

    public void setShowSeparator(boolean sep) {
        this.showSeparator = sep;
    }

    /**
     * Identity equality, which matches the inherited identity-based hashCode.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

}
