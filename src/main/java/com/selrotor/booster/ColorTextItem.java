/*
 * Renders a header row that shows fixed text in a fixed color. The row can be neither dragged nor
 * swiped, and equality is by identity, so two headers with the same text are separate items.
 */
package com.selrotor.booster;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ColorTextItem extends BaseFlexibleItem<ColorTextItem.TextHolder> {
    private int textColor;
    private String text;

    /**
     * The color is a resolved color value passed to setTextColor, not a resource id.
     */
    public ColorTextItem(String text, int color) {
        this.text = text;
        this.textColor = color;
        setDraggable(false);
        setSwipeable(false);
    }

    @Override
    public TextHolder createViewHolder(ItemAdapter2 adapter, LayoutInflater inflater, ViewGroup parent) {
        return new TextHolder(inflater.inflate(getLayoutId(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter2 adapter, TextHolder holder, int position, List payloads) {
        holder.titleView.setText(text);
        holder.titleView.setTextColor(textColor);
    }

    @Override
    public int getLayoutId() {
        return R.layout.e9;
    }

    public class TextHolder extends BaseViewHolder {
        TextView titleView;

        public TextHolder(View view, ItemAdapter2 adapter) {
            super(view, adapter);
            titleView = view.findViewById(R.id.a9u);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }
}
