package com.selrotor.booster;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Card holder with an icon, three text lines and a container. It keeps the icon's layout padding
 * so that each bind can put it back.
 */
public class ImageCardHolder extends BaseCardViewHolder {

    public final AppCompatImageView icon;
    public final TextView           title;
    public final TextView           subtitle;
    public final TextView           caption;
    public final CardView           cardView;

    public final FrameLayout container;

    private int iconPaddingLeft;
    private int iconPaddingTop;
    private int iconPaddingRight;
    private int iconPaddingBottom;

    public ImageCardHolder(View itemView) {
        super(itemView);

        icon = (AppCompatImageView) itemView.findViewById(R.id.aaz);
        title = (TextView) itemView.findViewById(R.id.b7i);
        subtitle = (TextView) itemView.findViewById(R.id.b7h);
        caption = (TextView) itemView.findViewById(R.id.b7g);
        cardView = (CardView) itemView.findViewById(R.id.arq);
        container = (FrameLayout) itemView.findViewById(R.id.a6b);

        // Padding is read once, straight after inflation, so these values are the ones from the
        // layout XML and not from any later bind.
        iconPaddingLeft = icon.getPaddingLeft();
        iconPaddingTop = icon.getPaddingTop();
        iconPaddingRight = icon.getPaddingRight();
        iconPaddingBottom = icon.getPaddingBottom();
    }

    @Override
    public void bindContent() {
        // A recycled holder may carry scale and padding changes from an earlier bind. They are
        // reset to 1x and to the captured padding before new content is set.
        icon.setScaleX(1f);
        icon.setScaleY(1f);
        icon.setPadding(iconPaddingLeft, iconPaddingTop, iconPaddingRight, iconPaddingBottom);

        title.setText("");
        subtitle.setText("");
        caption.setText("");
    }

    public static int getLayoutRes() {
        return R.layout.ko;
    }

    /**
     * With a null parent, the root element's layout_ attributes are not applied. The caller must
     * attach the view and give it layout params.
     */
    public static View inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(getLayoutRes(), null);
    }
}
