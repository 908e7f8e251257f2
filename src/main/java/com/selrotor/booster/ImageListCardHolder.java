package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Card holder with an icon, two text lines and a row of preview images.
 */
public class ImageListCardHolder extends BaseCardViewHolder {

    public final AppCompatImageView icon;
    public final TextView           title;
    public final TextView           subtitle;
    public final CardView           cardView;
    public final List<ImageView>    images = new ArrayList<>();

    public final FrameLayout container;

    public ImageListCardHolder(View itemView) {
        super(itemView);

        icon = (AppCompatImageView) itemView.findViewById(R.id.aaz);
        title = (TextView) itemView.findViewById(R.id.b7i);
        subtitle = (TextView) itemView.findViewById(R.id.b7g);
        cardView = (CardView) itemView.findViewById(R.id.arq);
        container = (FrameLayout) itemView.findViewById(R.id.a6b);

        images.add((ImageView) itemView.findViewById(R.id.aap));
        images.add((ImageView) itemView.findViewById(R.id.aaq));
        images.add((ImageView) itemView.findViewById(R.id.aar));
        images.add((ImageView) itemView.findViewById(R.id.aas));

        // The fifth image is only looked up at 320 dpi or more. Callers must use images.size()
        // rather than assume 5.
        int densityDpi = AppContext2.getContext().getResources().getDisplayMetrics().densityDpi;
        if (densityDpi >= 320) {
            images.add((ImageView) itemView.findViewById(R.id.aat));
        }
    }

    /**
     * Nothing is reset here. Callers must set every view on each bind, or recycled values remain.
     */
    @Override
    public void bindContent() {}

    public static int getLayoutRes() {
        return R.layout.ky;
    }

    public static View inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(getLayoutRes(), null);
    }
}
