package com.selrotor.booster;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FlexibleCardHolder extends BaseCardViewHolder {

    public final AppCompatImageView icon;
    public final TextView           title;
    public final TextView           subtitle;
    public final TextView           caption;
    public final CardView           cardView;
    public final LinearLayout       row;
    public final List<ImageView>    images = new ArrayList<>();

    private final FrameLayout frame;

    private int iconPaddingLeft;
    private int iconPaddingTop;
    private int iconPaddingRight;
    private int iconPaddingBottom;

    /**
     * -1 means not resolved yet. After the first resolveLayoutId call it stays cached for the
     * whole process.
     */
    private static int layoutId = -1;

    /**
     * Resolves the layout once and caches it. Both inflate and the constructor depend on the
     * cached value.
     */
    public static int resolveLayoutId() {
        if (layoutId != -1) {
            return layoutId;
        }

        layoutId = R.layout.kv;

        return layoutId;
    }

    /**
     * Must be used to inflate the view passed to the constructor. It sets layoutId, and the
     * constructor's switch reads that value.
     */
    public static View inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = resolveLayoutId();
        return inflater.inflate(layoutId, null);
    }

    public FlexibleCardHolder(View itemView) {
        super(itemView);

        // Branches on the static layoutId, not on the given view. The view must come from the
        // layout that was resolved last.
        switch (layoutId) {
            case R.layout.kw:
                icon = (AppCompatImageView) itemView.findViewById(R.id.aa1);
                title = (TextView) itemView.findViewById(R.id.b7i);
                subtitle = (TextView) itemView.findViewById(R.id.b7h);
                caption = (TextView) itemView.findViewById(R.id.oh);
                cardView = (CardView) itemView.findViewById(R.id.arq);

                frame = null;

                // This layout has no row, so a detached LinearLayout is used. row.setVisibility in
                // bindContent then always has a target. images stays empty.
                row = new LinearLayout(AppContext2.getContext());

                break;

            case R.layout.kv:
                icon = (AppCompatImageView) itemView.findViewById(R.id.aa1);
                title = (TextView) itemView.findViewById(R.id.b7i);
                subtitle = (TextView) itemView.findViewById(R.id.b7h);
                cardView = (CardView) itemView.findViewById(R.id.arq);

                row = new LinearLayout(AppContext2.getContext());
                // This layout has no caption, so a detached TextView is used. caption.setText in
                // bindContent then always has a target.
                caption = new TextView(AppContext2.getContext());

                // frame is null in both compact layouts. applyTint only reads frame in its default
                // branch.
                frame = null;

                break;

            default:
                icon = (AppCompatImageView) itemView.findViewById(R.id.aa1);
                title = (TextView) itemView.findViewById(R.id.b7i);
                subtitle = (TextView) itemView.findViewById(R.id.b7h);
                caption = (TextView) itemView.findViewById(R.id.oh);
                cardView = (CardView) itemView.findViewById(R.id.arq);

                frame = (FrameLayout) itemView.findViewById(R.id.u);
                row = (LinearLayout) itemView.findViewById(R.id.bbr);

                images.add((ImageView) itemView.findViewById(R.id.aap));
                images.add((ImageView) itemView.findViewById(R.id.aaq));
                images.add((ImageView) itemView.findViewById(R.id.aar));
                images.add((ImageView) itemView.findViewById(R.id.aas));

                // Screens at 320 dpi or more get a fifth image, so images holds 4 or 5 entries.
                int densityDpi = AppContext2.getContext().getResources().getDisplayMetrics().densityDpi;
                if (densityDpi >= 320) {
                    images.add((ImageView) itemView.findViewById(R.id.aat));
                }

                break;
        }

        iconPaddingLeft = icon.getPaddingLeft();
        iconPaddingTop = icon.getPaddingTop();
        iconPaddingRight = icon.getPaddingRight();
        iconPaddingBottom = icon.getPaddingBottom();
    }

    @Override
    public void bindContent() {
        icon.setScaleX(1f);
        icon.setScaleY(1f);
        icon.setPadding(iconPaddingLeft, iconPaddingTop, iconPaddingRight, iconPaddingBottom);

        title.setText("");
        subtitle.setText("");
        caption.setText("");
        // The row starts hidden on every bind. Callers that have images to show must make it
        // visible again.
        row.setVisibility(View.GONE);
    }

    /**
     * In the compact layouts the glyph is forced to white and the color goes to the icon's own
     * background. Otherwise the glyph gets the color and the frame's background is filled.
     */
    public void applyTint(int color) {
        switch (layoutId) {
            case R.layout.kw:
            case R.layout.kv:
                Drawable drawable1 = icon.getDrawable();
                if (drawable1 != null) {
                    // -1 is 0xFFFFFFFF, opaque white.
                    drawable1.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
                }

                Drawable background1 = icon.getBackground();
                if (background1 != null && background1 instanceof GradientDrawable) {
                    ((GradientDrawable) background1).setColor(color);
                }

                break;

            default:
                Drawable drawable2 = icon.getDrawable();
                if (drawable2 != null) {
                    drawable2.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }

                Drawable background2 = frame.getBackground();
                if (background2 != null && background2 instanceof GradientDrawable) {
                    ((GradientDrawable) background2).setColor(color);
                }

                break;
        }

    }
}
