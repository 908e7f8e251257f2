/*
 * Draws a circular progress indicator: a faint full ring, a solid arc for the reported progress,
 * and a translucent pie wedge that spins on a repeating timer. The first setProgress call starts
 * the wedge loop, and later calls only move the progress arc. Once progress passes 350 degrees,
 * the loop hands off to a one-second wedge sweep that calls the OnFinishListener when it ends. The
 * flags nearlyComplete and stopped are shared between the public methods and the animator
 * callbacks, and they decide whether the loop restarts, finishes or halts.
 */
package com.bridazo.test.module.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selrotor.booster.R;
import com.selrotor.booster.JunkCleanUtils;
import com.selrotor.booster.ResourceUtils;
import com.selrotor.booster.EaseInterpolator;
import android.support.v4.view.animation.PathInterpolatorCompat;

public class CircleProgressView extends View {
    /**
     * Ring stroke width in pixels, also used to inset the arc bounds so the stroke is not clipped
     * at the view edges.
     */
    private static final int STROKE_WIDTH = ResourceUtils.dpToPx(4);

    public CircleProgressView(Context context) {
        super(context);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private final int ringColor = getResources().getColor(R.color.qd);

    private Paint ringPaint, fillPaint;

    private PaintFlagsDrawFilter drawFilter;

    private float progressAngle, startAngle, sweepAngle;

    private RectF arcBounds = new RectF();

    private OnFinishListener listener;

    private AnimatorSet animatorSet;

    private int radius;
    /**
     * Although stopped starts as true, init sets it to false, so a new view is not stopped until
     * stop() runs. nearlyComplete is never reset once set.
     */
    private boolean firstRun = true, stopped = true, nearlyComplete;

    private void init() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(STROKE_WIDTH);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(JunkCleanUtils.COLOR_HIGH);
        // The wedge is drawn at alpha (int)(255 * 0.2) = 51.
        fillPaint.setAlpha((int) (255 * 0.2f));
        fillPaint.setAntiAlias(true);

        // The filter adds anti-aliasing and bitmap filtering to every paint used on the canvas in
        // onDraw.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        stopped = false;
    }

    public void setProgress(float percent) {
        // Converts a fraction to degrees. For example, 0.5 gives 180 and 0.98 gives 352.8, which
        // sets nearlyComplete; 0.97 gives 349.2, which does not.
        progressAngle = percent * 360;

        if (progressAngle > 350 && progressAngle <= 360) {
            nearlyComplete = true;
        }

        // Only the first call starts the wedge loop, so repeated progress updates do not stack
        // animator sets.
        if (firstRun) {
            startAnimations();
            firstRun = false;
        }

        invalidate();
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Setting stopped before cancel matters. cancel also fires onAnimationEnd, and that handler
     * restarts the set unless stopped is true. If the loop was never started, this does nothing,
     * not even set the flag.
     */
    public void stop() {
        if (animatorSet != null) {
            stopped = true;
            animatorSet.cancel();
        }
    }

    /**
     * Start the arc animations.
     */
    private void startAnimations() {
        // Spins the wedge start through one full turn in 1000 ms, offset by -90 so it begins at
        // the top. This listener's invalidate also redraws the sweep changes, because the sweep
        // listeners below never invalidate.
        ValueAnimator startAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        startAnimator.setDuration(1000);
        startAnimator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0, 0.67f, 1));
        startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                startAngle = value * 360 - 90;
                invalidate();
            }
        });

        // The wedge grows to 0.35 * 360 = 126 degrees over 454 ms.
        ValueAnimator sweepAnimator = ValueAnimator.ofFloat(0f, 0.35f);
        sweepAnimator.setDuration(454);
        sweepAnimator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0, 0.67f, 1));
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                sweepAngle = value * 360;
            }
        });

        // The shrink waits 454 ms for the growth to finish and then takes 545 ms, so grow plus
        // shrink ends at 999 ms, in step with the 1000 ms spin.
        ValueAnimator sweepAnimator2 = ValueAnimator.ofFloat(0.35f, 0f);
        sweepAnimator2.setStartDelay(454);
        sweepAnimator2.setDuration(545);
        sweepAnimator2.setInterpolator(PathInterpolatorCompat.create(0.33f, 0, 0.67f, 1));
        sweepAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                sweepAngle = value * 360;
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.play(startAnimator).with(sweepAnimator).with(sweepAnimator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (nearlyComplete) {
                    startAngle = -90;
                    sweepAngle = 0;
                    // Listeners are removed before cancel so the cancel-triggered onAnimationEnd
                    // cannot run this handover a second time.
                    animatorSet.removeAllListeners();
                    animatorSet.cancel();
                    startFinishAnimation();
                }
            }

            public void onAnimationEnd(Animator animation) {
                if (nearlyComplete) {
                    startAngle = -90;
                    sweepAngle = 0;
                    animatorSet.removeAllListeners();
                    animatorSet.cancel();
                    startFinishAnimation();
                } else if (!stopped) {
                    animatorSet.setStartDelay(50);
                    animatorSet.start();
                }
            }
        });
        // Only the first run waits 600 ms. The restart path above lowers the delay to 50 ms.
        animatorSet.setStartDelay(600);
        animatorSet.start();
    }

    /**
     * Start the finish animation.
     */
    private void startFinishAnimation() {
        // Sweeps the wedge from 0 to a full 360-degree disc starting at the top (startAngle was
        // reset to -90). The listener fires when the sweep ends.
        ValueAnimator sweepAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        sweepAnimator.setDuration(1000);
        sweepAnimator.setInterpolator(new EaseInterpolator());
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                sweepAngle = value * 360;
                invalidate();
            }
        });
        sweepAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        });
        sweepAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int arcOffset = STROKE_WIDTH / 2;
        // For example, a 200x200 view with an 8 px stroke gives an offset of 4, bounds (4, 4, 196,
        // 196), and a radius of 96.
        arcBounds = new RectF(arcOffset, arcOffset, w - arcOffset, h - arcOffset);
        radius = Math.min(w, h) / 2 - arcOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        ringPaint.setColor(ringColor);
        // The background ring shares ringPaint and uses alpha 25. The alpha is restored to 255
        // before the progress arc is drawn.
        ringPaint.setAlpha(25);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, ringPaint);

        ringPaint.setAlpha(255);
        // The progress arc always starts at the top (-90 degrees) and runs clockwise by
        // progressAngle. The wedge uses useCenter true, so it fills as a pie slice rather than a
        // stroked arc.
        canvas.drawArc(arcBounds, -90, progressAngle, false, ringPaint);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, true, fillPaint);
    }

    /**
     * An interface to listen to the end of the animation.
     */
    public interface OnFinishListener {
        /**
         * Called when the finish animation ends.
         */
        void onFinished();
    }

}
