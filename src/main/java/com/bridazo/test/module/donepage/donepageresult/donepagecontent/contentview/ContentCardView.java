package com.bridazo.test.module.donepage.donepageresult.donepagecontent.contentview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotor.booster.DoneCardView;

/**
 * The card a done page offers after its header: an image, an icon, a title, a body and an action.
 * The card starts hidden and slides up into view on show; the whole card is the action.
 */
abstract class ContentCardView extends FrameLayout implements DoneCardView {
    protected final LinearLayout column;
    protected final AppCompatImageView iconView;
    protected final AppCompatImageView primaryView;
    private final TextView titleView;
    private final TextView bodyView;
    private final FrameLayout actionFrame;
    private final TextView actionText;

    ContentCardView(Context context) {
        super(context);
        int padding = dp(16);
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(dp(8));
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundDrawable(card);
        column.setPadding(padding, padding, padding, padding);
        iconView = new AppCompatImageView(context);
        primaryView = new AppCompatImageView(context);
        primaryView.setScaleType(AppCompatImageView.ScaleType.CENTER_CROP);
        titleView = text(context, 18, 0xDE000000);
        bodyView = text(context, 14, 0x8A000000);
        actionFrame = new FrameLayout(context);
        actionText = text(context, 16, 0xFF1565C0);
        actionText.setGravity(Gravity.CENTER);
        actionFrame.addView(actionText);
        layoutParts();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, padding, padding, padding);
        addView(column, params);
        setVisibility(INVISIBLE);
    }

    /** Puts the image, icon, texts and action into the column in the style's order. */
    protected abstract void layoutParts();

    protected void addTexts() {
        column.addView(titleView);
        column.addView(bodyView);
        column.addView(actionFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
    }

    private TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setPadding(0, dp(4), 0, dp(4));
        return view;
    }

    protected int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setContentTitle(CharSequence text) {
        titleView.setText(text);
    }

    @Override
    public void setContentBody(CharSequence text) {
        bodyView.setText(text);
    }

    @Override
    public void setContentAction(CharSequence text) {
        actionText.setText(text);
    }

    @Override
    public void setActiveClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
        column.setTranslationY(getHeight());
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        column.animate().translationY(0).setDuration(300).start();
    }

    /** The view in the action's place, instead of the action text. */
    @Override
    public void setActionView(View childView) {
        actionFrame.removeAllViews();
        actionFrame.addView(childView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public View getContentView() {
        return this;
    }

    @Override
    public AppCompatImageView getIconView() {
        return iconView;
    }

    @Override
    public AppCompatImageView getPrimaryView() {
        return primaryView;
    }

    @Override
    public void release() {
        setOnClickListener(null);
        column.animate().cancel();
    }
}
