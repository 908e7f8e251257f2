package com.bridazo.test.module.memoryboost.normalboost.view;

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
 * The memory boost's ring in two phases. Scanning, an arc turns around the ring until the scan is
 * stopped; the pass running then ends and the listener hears that apps were found, or that there
 * is nothing to boost. Boosting, rows of bubbles in the given number of columns rise into the ring
 * and vanish, and the listener hears when they are all in.
 */
public class NormalBoostCircle extends View {
    private static final long SCAN_PASS_MILLIS = 1200;
    private static final int BUBBLE_ROWS = 3;

    public interface CircleListener {
        void onScanFinished();

        void onBoostFinished();

        void onBoostSkipped();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    private CircleListener listener;
    private boolean stopRequested;
    private boolean appsFound;
    private float arcStart;
    private int columnCount;
    private float boostFraction = -1;

    public NormalBoostCircle(Context context) {
        this(context, null);
    }

    public NormalBoostCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalBoostCircle(Context context, AttributeSet attrs, int defStyleAttr) {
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
        bubblePaint.setColor(Color.WHITE);
    }

    public void setListener(CircleListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the arc pass after pass until stopScanAnimation.
     */
    public void startScanAnimation() {
        stopRequested = false;
        final ValueAnimator passAnimator = ValueAnimator.ofFloat(0, 360);
        passAnimator.setDuration(SCAN_PASS_MILLIS);
        passAnimator.setInterpolator(new LinearInterpolator());
        passAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                arcStart = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        passAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stopRequested) {
                    passAnimator.start();
                } else if (appsFound) {
                    listener.onScanFinished();
                } else {
                    listener.onBoostSkipped();
                }
            }
        });
        passAnimator.start();
    }

    /**
     * Ends the scan after the pass running; appsFound says whether there is anything to boost.
     */
    public void stopScanAnimation(boolean appsFound) {
        this.appsFound = appsFound;
        stopRequested = true;
    }

    public void startBoostAnimation(long duration, int columnCount) {
        this.columnCount = columnCount;
        ValueAnimator boostAnimator = ValueAnimator.ofFloat(0, 1);
        boostAnimator.setDuration(duration);
        boostAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                boostFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        boostAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                boostFraction = -1;
                invalidate();
                listener.onBoostFinished();
            }
        });
        boostAnimator.start();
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
        if (boostFraction < 0) {
            canvas.drawArc(ringRect, arcStart - 90, 90, false, arcPaint);
            return;
        }
        // Each row starts lower and later than the one before; every bubble rises to the centre
        // and fades as it gets there.
        float radius = ringRect.width() / (columnCount * 6f);
        for (int row = 0; row < BUBBLE_ROWS; row++) {
            float progress = boostFraction * BUBBLE_ROWS - row;
            if (progress <= 0 || progress >= 1) {
                continue;
            }
            float y = ringRect.bottom - (ringRect.bottom - ringRect.centerY()) * progress;
            bubblePaint.setAlpha((int) (255 * (1 - progress)));
            for (int column = 0; column < columnCount; column++) {
                float startX = ringRect.left + ringRect.width() * (column + 0.5f) / columnCount;
                float x = startX + (ringRect.centerX() - startX) * progress;
                canvas.drawCircle(x, y, radius, bubblePaint);
            }
        }
    }
}
