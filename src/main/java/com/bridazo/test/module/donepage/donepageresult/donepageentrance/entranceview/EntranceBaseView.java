package com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrotor.booster.EntranceController;
import com.selrotor.booster.EntranceListener;

/**
 * The header of a done page: a result mark with the result's title and subtitle below it. The
 * entrance first plays the mark's own intro (startEntrance); then it asks the page for its primary
 * action, which may show an interstitial and then calls playAnimation. That lifts the header to
 * the top and hands over to the page's content (onContentAction). Each entrance style draws its
 * own mark.
 */
abstract class EntranceBaseView extends FrameLayout implements EntranceController {
    private static final long INTRO_MILLIS = 900;
    private static final long LIFT_MILLIS = 400;

    private final LinearLayout column;
    private final MarkView markView;
    private final TextView titleView;
    private final TextView subtitleView;
    private EntranceListener listener;
    private ValueAnimator running;
    private boolean played;
    /** How far the intro has gone, from 0 to 1; the mark is drawn at this stage. */
    protected float progress;

    EntranceBaseView(Context context) {
        super(context);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        markView = new MarkView(context);
        int mark = dp(96);
        column.addView(markView, new LinearLayout.LayoutParams(mark, mark));
        titleView = label(context, 22);
        subtitleView = label(context, 14);
        column.addView(titleView);
        column.addView(subtitleView);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private TextView label(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), dp(4), dp(16), 0);
        return view;
    }

    protected int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Draws the result mark at the current progress, in a square of the given size. */
    protected abstract void drawMark(Canvas canvas, int size);

    /** Whether the style has an intro to play before the primary action. */
    protected boolean hasIntro() {
        return true;
    }

    @Override
    public void startEntrance() {
        if (!hasIntro()) {
            progress = 1f;
            markView.invalidate();
            notifyPrimary();
            return;
        }
        animate(0f, 1f, INTRO_MILLIS, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                markView.invalidate();
            }
        }, new Runnable() {
            @Override
            public void run() {
                notifyPrimary();
            }
        });
    }

    @Override
    public void playAnimation() {
        if (played) {
            return;
        }
        played = true;
        final float distance = column.getTop();
        animate(0f, 1f, LIFT_MILLIS, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                column.setTranslationY(-distance * value);
                markView.setScaleX(1f - 0.4f * value);
                markView.setScaleY(1f - 0.4f * value);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onContentAction();
                }
            }
        });
    }

    private void notifyPrimary() {
        if (listener != null) {
            listener.onPrimaryAction();
        }
    }

    private void animate(float from, float to, long millis, ValueAnimator.AnimatorUpdateListener update, final Runnable end) {
        if (running != null) {
            running.cancel();
        }
        running = ValueAnimator.ofFloat(from, to);
        running.setDuration(millis);
        running.setInterpolator(new DecelerateInterpolator());
        running.addUpdateListener(update);
        running.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    end.run();
                }
            }
        });
        running.start();
    }

    @Override
    public void setEntranceListener(EntranceListener entranceListener) {
        listener = entranceListener;
    }

    @Override
    public void setLabelTitle(CharSequence text) {
        titleView.setText(text);
    }

    @Override
    public void setLabelSubtitle(CharSequence text) {
        subtitleView.setText(text);
    }

    @Override
    public View getEntranceView() {
        return this;
    }

    @Override
    public View getLabelTitleView() {
        return titleView;
    }

    @Override
    public View getLabelSubtitleView() {
        return subtitleView;
    }

    @Override
    public void release() {
        listener = null;
        if (running != null) {
            running.cancel();
            running = null;
        }
    }

    /** The square the result mark is drawn in. */
    private class MarkView extends View {
        MarkView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawMark(canvas, Math.min(getWidth(), getHeight()));
        }
    }
}
