package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Card holder with a header (icon, title, subtitle, caption) and three fixed icon and label pairs.
 */
public class ThreeImageCardHolder extends BaseCardViewHolder {

    public final AppCompatImageView icon;
    public final TextView           title;
    public final TextView           subtitle;
    public final TextView           caption;
    public final FrameLayout        container;
    public final CardView           cardView;
    public final ImageView          icon1;
    public final ImageView          icon2;
    public final ImageView          icon3;
    public final TextView           label1;
    public final TextView           label2;
    public final TextView           label3;

    public ThreeImageCardHolder(View itemView) {
        super(itemView);

        icon = (AppCompatImageView) itemView.findViewById(R.id.ab0);
        title = (TextView) itemView.findViewById(R.id.b8p);
        subtitle = (TextView) itemView.findViewById(R.id.b7j);
        caption = (TextView) itemView.findViewById(R.id.b7b);
        cardView = (CardView) itemView.findViewById(R.id.arq);

        container = (FrameLayout) itemView.findViewById(R.id.a6b);

        icon1 = (ImageView) itemView.findViewById(R.id.aav);
        icon2 = (ImageView) itemView.findViewById(R.id.aaw);
        icon3 = (ImageView) itemView.findViewById(R.id.aax);

        // Each labelN is meant to go with iconN. Callers fill them by index.
        label1 = (TextView) itemView.findViewById(R.id.b7c);
        label2 = (TextView) itemView.findViewById(R.id.b7d);
        label3 = (TextView) itemView.findViewById(R.id.b7e);
    }

    /**
     * Nothing is reset here. Each bind must overwrite all twelve views, or text and images from a
     * recycled card stay visible.
     */
    @Override
    public void bindContent() {}

    public static int getLayoutRes() {
        return R.layout.kz;
    }

    public static View inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(getLayoutRes(), null);
    }
}
