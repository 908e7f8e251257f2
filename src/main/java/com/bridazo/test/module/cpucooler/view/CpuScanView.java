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
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * A CPU chip outline that a light bar sweeps across, up and down, for the fixed time of the CPU
 * scan; the listener hears when the sweeping starts and when it has ended.
 */
public class CpuScanView extends View {
    /** Long enough for the app scan behind it to finish on most phones. */
    private static final long SWEEP_MILLIS = 1000;
    private static final int SWEEPS = 4;

    public interface CpuScanViewListener {
        void onScanStarted();

        void onScanFinished();
    }

    private final Paint chipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF chipRect = new RectF();
    private CpuScanViewListener listener;
    private float barFraction;

    public CpuScanView(Context context) {
        this(context, null);
    }

    public CpuScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CpuScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        chipPaint.setStyle(Paint.Style.STROKE);
        chipPaint.setColor(Color.WHITE);
        chipPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
        barPaint.setColor(Color.WHITE);
        barPaint.setAlpha(153);
        barPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
    }

    public void setCpuScanViewListener(CpuScanViewListener listener) {
        this.listener = listener;
    }

    public void start() {
        ValueAnimator sweepAnimator = ValueAnimator.ofFloat(0, 1);
        sweepAnimator.setDuration(SWEEP_MILLIS);
        sweepAnimator.setRepeatCount(SWEEPS - 1);
        sweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
        sweepAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                barFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sweepAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onScanStarted();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onScanFinished();
                }
            }
        });
        sweepAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w, h) * 0.6f;
        chipRect.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float corner = chipRect.width() / 10;
        canvas.drawRoundRect(chipRect, corner, corner, chipPaint);
        float y = chipRect.top + chipRect.height() * barFraction;
        canvas.drawLine(chipRect.left, y, chipRect.right, y, barPaint);
    }
}
