package com.bridazo.test.module.notificationcenter.homepage.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Points at the organizer's settings icon: a ring that pulses around a given centre (the icon's
 * centre) until the user taps the guide away.
 */
public class SettingGuideAnimView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float pulse;
    private ValueAnimator animator;

    public SettingGuideAnimView(Context context) {
        this(context, null);
    }

    public SettingGuideAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCircleCenterX(float x) {
        centerX = x;
        invalidate();
    }

    public void setCircleCenterY(float y) {
        centerY = y;
        invalidate();
    }

    /** Three pulses of the ring; it stays drawn afterwards. */
    public void playAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(800);
        animator.setRepeatCount(2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulse = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float radius = (20 + 8 * pulse) * density;
        paint.setAlpha((int) (255 * (1f - 0.6f * pulse)));
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }
}
