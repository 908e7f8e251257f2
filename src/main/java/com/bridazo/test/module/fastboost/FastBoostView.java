package com.bridazo.test.module.fastboost;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The full-screen boost of the one-tap boost and of the lock screen: a turning ring under the
 * title while the boost runs, then the done text with the result the caller sets. The ring turns
 * for at least a moment, so the result never flashes by. The boost ends by itself once the result
 * has been read, or when the user closes the result card.
 */
public class FastBoostView extends FrameLayout {
    private static final long MIN_BOOST_MILLIS = 2000;
    private static final long RESULT_MILLIS = 2500;

    public interface BoostListener {
        void onBoostStarted();

        void onBoostFinished();
    }

    /**
     * Hears that the user closed the result card.
     */
    public interface AdListener {
        void onAdClosed();
    }

    private final Handler handler = new Handler();
    private final TextView titleView;
    private final RingView ringView;
    private final TextView doneView;
    private final TextView resultView;
    private final ImageView closeView;

    private BoostListener boostListener;
    private AdListener adListener;
    private CharSequence result;
    private boolean minimumShown;
    private boolean ended;

    public FastBoostView(Context context) {
        super(context);
        setBackgroundColor(0xCC000000);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = text(context, 20);
        content.addView(titleView);
        ringView = new RingView(context);
        int ringSize = (int) (getResources().getDisplayMetrics().density * 120);
        content.addView(ringView, new LinearLayout.LayoutParams(ringSize, ringSize));
        doneView = text(context, 18);
        doneView.setVisibility(View.GONE);
        content.addView(doneView);
        resultView = text(context, 14);
        resultView.setVisibility(View.GONE);
        content.addView(resultView);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ended) {
                    return;
                }
                ended = true;
                handler.removeCallbacksAndMessages(null);
                if (adListener != null) {
                    adListener.onAdClosed();
                } else {
                    boostListener.onBoostFinished();
                }
            }
        });
        addView(closeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    private static TextView text(Context context, int sizeSp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Starts the ring. origin names the entrance the boost came from; doneText heads the result.
     */
    public void startBoost(String origin, String title, String doneText, BoostListener listener) {
        boostListener = listener;
        titleView.setText(title);
        doneView.setText(doneText);
        ringView.start();
        listener.onBoostStarted();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                minimumShown = true;
                showResultIfReady();
            }
        }, MIN_BOOST_MILLIS);
    }

    /**
     * The boost's outcome, shown under the done text; an empty text shows the done text alone.
     */
    public void setResult(CharSequence result) {
        this.result = result;
        showResultIfReady();
    }

    private void showResultIfReady() {
        if (!minimumShown || result == null || ended || doneView.getVisibility() == View.VISIBLE) {
            return;
        }
        ringView.stop();
        doneView.setVisibility(View.VISIBLE);
        resultView.setText(result);
        resultView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ended = true;
                boostListener.onBoostFinished();
            }
        }, RESULT_MILLIS);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        ringView.stop();
    }

    /**
     * A ring with an arc turning around it.
     */
    private static class RingView extends View {
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private ValueAnimator animator;
        private float angle;

        RingView(Context context) {
            super(context);
            float stroke = getResources().getDisplayMetrics().density * 4;
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setColor(Color.WHITE);
            ringPaint.setAlpha(96);
            ringPaint.setStrokeWidth(stroke);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setColor(Color.WHITE);
            arcPaint.setStrokeWidth(stroke);
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        void start() {
            animator = ValueAnimator.ofFloat(0, 360);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    angle = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }

        void stop() {
            if (animator != null) {
                animator.cancel();
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float inset = ringPaint.getStrokeWidth();
            rect.set(inset, inset, w - inset, h - inset);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawArc(rect, 0, 360, false, ringPaint);
            canvas.drawArc(rect, angle - 90, 90, false, arcPaint);
        }
    }
}
