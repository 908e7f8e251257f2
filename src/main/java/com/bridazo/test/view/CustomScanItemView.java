package com.bridazo.test.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One step of a scan: an icon and a title on the left, the step's progress in percent on the
 * right. When the progress reaches 100 the percentage gives way to a tip, a check mark for a
 * passed step or a cross for a failed one, and the listener hears once the tip has popped in.
 */
public class CustomScanItemView extends LinearLayout {

    private static final long TIP_DURATION = 240L;
    private static final int PASSED_COLOR = 0xFF4CAF50;
    private static final int FAILED_COLOR = 0xFFF44336;

    private final LinearLayout contentView;
    private final TextView progressView;
    private final TextView tipView;
    private TipViewAnimationListener listener;
    private ValueAnimator progressAnimator;
    private int progress;

    public CustomScanItemView(Context context, String title, Drawable icon) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        setPadding(padding, dp(12), padding, dp(12));

        contentView = new LinearLayout(context);
        contentView.setOrientation(HORIZONTAL);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        contentView.addView(iconView, new LayoutParams(dp(24), dp(24)));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setPadding(dp(16), 0, 0, 0);
        contentView.addView(titleView);
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        progressView = new TextView(context);
        progressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(progressView);

        tipView = new TextView(context);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tipView.setVisibility(GONE);
        addView(tipView);
    }

    public interface TipViewAnimationListener {
        void onTipAnimationEnd();
    }

    public void setTipViewAnimationListener(TipViewAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the step at 0% with no tip shown.
     */
    public void start() {
        cancelProgress();
        progress = 0;
        showProgress();
        tipView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
    }

    /**
     * Counts the percentage up from where it stands to the target over the duration. Reaching 100
     * shows the tip: a check mark when passed is true, a cross otherwise.
     */
    public void animateToProgress(final int target, final boolean passed, long durationMillis) {
        cancelProgress();
        progressAnimator = ValueAnimator.ofInt(progress, target);
        progressAnimator.setDuration(durationMillis);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (int) animation.getAnimatedValue();
                showProgress();
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && target >= 100) {
                    showTip(passed);
                }
            }
        });
        progressAnimator.start();
    }

    private void showTip(boolean passed) {
        progressView.setVisibility(GONE);
        tipView.setText(passed ? "\u2713" : "\u2715");
        tipView.setTextColor(passed ? PASSED_COLOR : FAILED_COLOR);
        tipView.setVisibility(VISIBLE);
        tipView.setScaleX(0f);
        tipView.setScaleY(0f);
        tipView.animate().scaleX(1f).scaleY(1f).setDuration(TIP_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tipView.animate().setListener(null);
                if (listener != null) {
                    listener.onTipAnimationEnd();
                }
            }
        }).start();
    }

    private void showProgress() {
        progressView.setText(progress + "%");
    }

    public void setContentViewAlpha(float alpha) {
        contentView.setAlpha(alpha);
    }

    /**
     * Sets the alpha of the right side: the percentage, or the tip once shown.
     */
    public void setProgressViewAlpha(float alpha) {
        progressView.setAlpha(alpha);
        tipView.setAlpha(alpha);
    }

    /**
     * Stops the running animations without telling the listener.
     */
    public void release() {
        cancelProgress();
        tipView.animate().setListener(null);
        tipView.animate().cancel();
    }

    private void cancelProgress() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
