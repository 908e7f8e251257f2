/*
 * Draws an animated risk mark: a circle stroked clockwise from the top, then an exclamation mark
 * inside it. startAnimation runs a 240 ms animator that grows sweepAngle to 360; when it ends, a
 * 160 ms animator grows lineProgress to 1. onDraw reads both fields on every frame.
 */
package com.bridazo.test.module.security.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selrotor.booster.ResourceUtils;
import com.selrotor.booster.R;

public class EasyAnimationRiskTipView extends View
{
    private Paint paint;
    private RectF arcBounds;
    /**
     * Arc length in degrees, from 0 to 360, starting at the 12 o'clock position (-90).
     */
    private float sweepAngle;

    /**
     * Fraction from 0 to 1 of the exclamation stroke that has been drawn. The dot appears only
     * once this reaches exactly 1.
     */
    private float lineProgress;
    private Path linePath;

    public EasyAnimationRiskTipView(Context context)
    {
        super(context);
        initView();
    }

    public EasyAnimationRiskTipView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public EasyAnimationRiskTipView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public void startAnimation()
    {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.setDuration(240);
        valueAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                ValueAnimator lineAnimator = ValueAnimator.ofFloat(0, 1f);
                lineAnimator.setDuration(160);
                lineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        lineProgress = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                lineAnimator.start();
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // The animated fraction times 360, so halfway through the animation the arc covers
                // 180 degrees.
                sweepAngle = (float) animation.getAnimatedValue() * 360;
                invalidate();

            }
        });
        valueAnimator.start();

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Bounds are set on every frame so the circle follows the current view size.
        arcBounds.set(0, 0, getWidth(), getHeight());
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);

        if (lineProgress > 0)
        {
            linePath.reset();
            // The stroke runs from 23% to 58% of the height. At lineProgress 0.5 on a 100 px view
            // it ends at 23 + 17.5 = 40.5 px.
            linePath.moveTo(getWidth() / 2, getHeight() * 0.23f);
            linePath.lineTo(getWidth() / 2, getHeight() * 0.23f + getHeight() * 0.35f * lineProgress);
            canvas.drawPath(linePath, paint);
        }

        // ValueAnimator ends on its end value, so the dot at 75% height appears with the last
        // frame.
        if (lineProgress == 1f)
        {
            canvas.drawPoint(getWidth() / 2, getHeight() * 0.75f, paint);
        }

    }

    private void initView()
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps make drawPoint render a round dot as wide as the 2 dp stroke.
        paint.setStrokeWidth(ResourceUtils.dpToPx(2));
        paint.setColor(getResources().getColor(R.color.le));

        arcBounds = new RectF();
        linePath = new Path();
    }
}
