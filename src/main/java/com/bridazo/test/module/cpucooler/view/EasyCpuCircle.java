package com.bridazo.test.module.cpucooler.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The CPU cooler's ring: while startAnimation runs, a light arc turns around it and, if asked, a
 * line jumps up and down inside it as the scan goes on; animateCircle then fills the ring once and
 * tells the listener it has finished.
 */
public class EasyCpuCircle extends View {
    private static final long TURN_MILLIS = 1200;
    private static final long JUMP_MILLIS = 900;
    private static final long FILL_MILLIS = 1500;

    public interface Listener {
        void onFinished();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    private Listener listener;
    private boolean jumpLineVisible;
    private ValueAnimator turnAnimator;
    private ValueAnimator jumpAnimator;
    private ValueAnimator fillAnimator;
    private float arcStart;
    private float fill;
    private float lineFraction;

    public EasyCpuCircle(Context context) {
        this(context, null);
    }

    public EasyCpuCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyCpuCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = getResources().getDisplayMetrics().density * 4;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAlpha(128);
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(Color.WHITE);
        linePaint.setAlpha(179);
        linePaint.setStrokeWidth(stroke);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setIsJumpLineVisible(boolean visible) {
        jumpLineVisible = visible;
        invalidate();
    }

    /**
     * Turns the arc, and jumps the line, until animateCircle or release.
     */
    public void startAnimation() {
        turnAnimator = ValueAnimator.ofFloat(0, 360);
        turnAnimator.setDuration(TURN_MILLIS);
        turnAnimator.setRepeatCount(ValueAnimator.INFINITE);
        turnAnimator.setInterpolator(new LinearInterpolator());
        turnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                arcStart = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        turnAnimator.start();
        if (jumpLineVisible) {
            jumpAnimator = ValueAnimator.ofFloat(0, 1);
            jumpAnimator.setDuration(JUMP_MILLIS);
            jumpAnimator.setRepeatCount(ValueAnimator.INFINITE);
            jumpAnimator.setRepeatMode(ValueAnimator.REVERSE);
            jumpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    lineFraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            jumpAnimator.start();
        }
    }

    /**
     * Fills the ring once and then reports onFinished; the turning and jumping stop with it.
     */
    public void animateCircle() {
        fillAnimator = ValueAnimator.ofFloat(0, 1);
        fillAnimator.setDuration(FILL_MILLIS);
        fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fill = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        fillAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cancel(turnAnimator);
                cancel(jumpAnimator);
                if (!canceled && listener != null) {
                    listener.onFinished();
                }
            }
        });
        fillAnimator.start();
    }

    /**
     * Stops every animation without reporting.
     */
    public void release() {
        cancel(fillAnimator);
        cancel(turnAnimator);
        cancel(jumpAnimator);
    }

    private static void cancel(ValueAnimator animator) {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = ringPaint.getStrokeWidth();
        float size = Math.min(w, h);
        ringRect.set((w - size) / 2 + inset, (h - size) / 2 + inset, (w + size) / 2 - inset, (h + size) / 2 - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        if (fill > 0) {
            canvas.drawArc(ringRect, -90, 360 * fill, false, arcPaint);
        } else {
            canvas.drawArc(ringRect, arcStart - 90, 60, false, arcPaint);
        }
        if (jumpLineVisible && fill == 0) {
            float y = ringRect.top + ringRect.height() * lineFraction;
            float halfChord = (float) Math.sqrt(Math.max(0, Math.pow(ringRect.height() / 2, 2) - Math.pow(y - ringRect.centerY(), 2)));
            canvas.drawLine(ringRect.centerX() - halfChord, y, ringRect.centerX() + halfChord, y, linePaint);
        }
    }
}
