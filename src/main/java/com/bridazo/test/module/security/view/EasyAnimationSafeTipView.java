/*
 * Draws an animated check mark: a circle stroked from the top, then a tick drawn in two strokes.
 * startAnimation sweeps the circle over 240 ms at linear speed. animateCheck then draws the short
 * left stroke over 60 ms, and its end starts the 100 ms long stroke. The animators write the three
 * progress fields and onDraw reads them; onDraw draws the long stroke only after the short one is
 * complete.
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
import android.view.animation.LinearInterpolator;

import com.selrotor.booster.ResourceUtils;
import com.selrotor.booster.ThemeUtils;

public class EasyAnimationSafeTipView extends View
{
    private Paint paint;
    /**
     * Degrees from 0 to 360, taken straight from the animator's values.
     */
    private float sweepAngle;
    private RectF arcBounds;
    /**
     * Fractions from 0 to 1 of the short and the long tick strokes.
     */
    private float firstProgress, secondProgress;
    private Path firstPath;
    private Path secondPath;

    public EasyAnimationSafeTipView(Context context)
    {
        super(context);
        initView();
    }

    public EasyAnimationSafeTipView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public EasyAnimationSafeTipView(Context context, AttributeSet attrs,
                                    int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public void startAnimation()
    {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 360);
        // Linear timing gives the circle an even sweep; the tick animators keep the default
        // interpolator.
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(240);
        final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animator)
            {
                // Starts the tick only after the circle has closed.
                animateCheck();
            }
        };
        valueAnimator.addListener(animatorListener);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                sweepAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    private void animateCheck()
    {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);

        valueAnimator.setDuration(60);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                firstProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Started at the end of the short stroke, so the two strokes draw one after the
                // other.
                ValueAnimator secondAnimator = ValueAnimator.ofFloat(0, 1f);
                secondAnimator.setDuration(100);
                secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        secondProgress = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                secondAnimator.start();
            }
        });
        valueAnimator.start();

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        arcBounds.set(0, 0, getWidth(), getHeight());
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);

        firstPath.reset();
        if (firstProgress > 0)
        {

            firstPath.moveTo(getWidth() * 0.3f, getHeight() * 0.5f);
            // The short stroke goes down and right, from (30%, 50%) to (45%, 65%) of the view. At
            // firstProgress 0.5 on a 100 px view it ends at (37.5, 57.5).
            firstPath.lineTo(getWidth() * (0.3f + firstProgress * 0.15f), getHeight() * (0.5f + firstProgress * 0.15f));
            canvas.drawPath(firstPath, paint);
        }

        // Waits for the short stroke to finish, which is when its animator delivers the end value
        // 1.
        if (firstProgress == 1f)
        {
            secondPath.reset();
            // The long stroke starts where the short one ends, at (45%, 65%), and rises to (75%,
            // 35%).
            secondPath.moveTo(getWidth() * 0.45f, getHeight() * 0.65f);
            secondPath.lineTo(getWidth() * (0.45f + secondProgress * 0.3f), getHeight() * (0.65f - secondProgress * 0.3f));
            canvas.drawPath(secondPath, paint);
        }
    }

    private void initView()
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ResourceUtils.dpToPx(2));
        // Unlike the risk mark, this one takes its color from the theme.
        paint.setColor(ThemeUtils.getThemeColor());
        paint.setStrokeCap(Paint.Cap.ROUND);
        arcBounds = new RectF();
        firstPath = new Path();
        secondPath = new Path();
    }
}
