/*
 * Draws a boost indicator: a faint full ring, a progress arc over it, a white band sweeping
 * through the inside of the circle, and a centred icon whose opacity pulses. startBoostAnimation
 * runs the arc to 80 percent over the given time while the band moves up and down through a chain
 * of pulse, pause and shrink animators that hand off via listeners and the shared state field.
 * Stop requests only set flags that these animators read; the arc then completes to 360 degrees
 * and the listener hears onBoostFinished, with a fade, or onBoostCanceled. onDraw composites the
 * band into the circle through a saved layer, using bitmaps built in onSizeChanged.
 */
package com.bridazo.test.module.memoryboost.normalboost.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import android.support.v4.view.animation.PathInterpolatorCompat;
import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;

public class EasyBoostCircle extends View {

    /**
     * Band phases: UP while the band rises (pulse), DOWN after it has risen, INNER_UP while it
     * falls (shrink), and INNER_DOWN after it has fallen. They decide which move follows a pause
     * and which one plays during the final sweep.
     */
    private static final int STATE_UP = 0x1;
    private static final int STATE_DOWN = 0x2;
    private static final int STATE_INNER_UP = 0x3;
    private static final int STATE_INNER_DOWN = 0x4;

    private Paint circlePaint;
    private Paint maskPaint;
    private Paint iconPaint;
    private Paint ringPaint;
    private Paint progressPaint;

    private float sweepAngle;
    private float startAngle;
    /**
     * Sweep angle recorded when a stop is noticed, and the final sweep grows from here to 360
     * degrees.
     */
    private float lastSweep;

    private Bitmap maskBitmap;
    private Bitmap circleBitmap;

    private int diameter;
    private int width;
    private int height;

    /**
     * Screen y of the band. The pulse moves it up from arcRect.bottom, and the shrink moves it
     * down from arcRect.top.
     */
    private float waveY;
    private PorterDuffXfermode srcInXfermode;

    private Canvas maskCanvas;
    private Bitmap iconBitmap;
    private CircleListener listener;

    private Canvas circleCanvas;

    public interface CircleListener {
        void onBoostFinished();

        void onFadeFinished();

        void onBoostCanceled();

        void onBoostReset();
    }

    /**
     * The initial INNER_UP value only matters if the final sweep begins before the first pulse has
     * started, and in that case it schedules a pulse.
     */
    private int state = STATE_INNER_UP;
    /**
     * The running animators read these flags but never clear them, and startBoostAnimation resets
     * only stopRequested.
     */
    private boolean stopRequested = false;
    private boolean fadeOutOnFinish = true;

    private RectF arcRect = new RectF();

    public EasyBoostCircle(Context context) {
        super(context);

        initPaints();
    }

    public EasyBoostCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public EasyBoostCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    public void setListener(CircleListener listener) {
        this.listener = listener;
    }

    /**
     * Only sets flags. The running chain notices them at its next progress frame or idle-loop end,
     * then finishes the ring. Passing false behaves like stopWithoutFade.
     */
    public void stopWithFade(boolean fadeWhenFinish) {
        stopRequested = true;
        fadeOutOnFinish = fadeWhenFinish;
    }

    public void stopWithoutFade() {
        stopRequested = true;
        fadeOutOnFinish = false;
    }

    public void startBoostAnimation(long duration) {
        stopRequested = false;
        this.iconPaint.setAlpha(221);

        final ValueAnimator startAnimator = ValueAnimator.ofFloat(0, 1.0f);
        final ValueAnimator sweepAnimator = ValueAnimator.ofFloat(0, 1);
        // Ends at 0.8, so a boost left running without a stop parks the arc at 288 degrees (0.8 ×
        // 360).
        final ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, 0.8f);
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                sweepAngle = value * 360;

                // The final sweep is started before this animator is cancelled. Cancel still fires
                // onAnimationEnd, which then finds the sweep already started and skips the idle
                // loop.
                if (stopRequested) {
                    lastSweep = sweepAngle;
                    sweepAnimator.start();
                    if (animation.isStarted() && animation.isRunning()) {
                        if (progressAnimator != null) {
                            // Detaching the listener keeps any further frame of this animator from
                            // overwriting sweepAngle or starting the sweep again.
                            progressAnimator.removeAllUpdateListeners();
                        }
                        animation.cancel();
                    }
                }

                invalidate();
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached both on a natural end and after the cancel above.
                lastSweep = sweepAngle;
                if (!sweepAnimator.isStarted()) {
                    // With no stop yet, the arc holds at its last sweep while startAnimator loops
                    // until a stop arrives.
                    startAnimator.start();
                }
            }
        });

        final ValueAnimator pulseAnimator = ValueAnimator.ofFloat(0, 1.0F);
        final ValueAnimator pauseAnimator = ValueAnimator.ofFloat(0, 1.0f);
        final ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(0, 1.0F);

        pulseAnimator.setDuration(1200);
        pulseAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1));
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // sinValue is |2v - 1|, which is 1 at both ends and 0 halfway. Icon alpha is
                // sinValue × 145 + 76, so it dips from 221 to 76 and back; at v = 0.25 it is
                // (int)72.5 + 76 = 148.
                float sinValue = 2 * value - 1 > 1 - 2 * value ? 2 * value - 1 : 1 - 2 * value;
                // Since arcRect.bottom is diameter - 4, the band climbs from there to -4, just
                // above the circle's top edge.
                waveY = arcRect.bottom - value * diameter;
                iconPaint.setAlpha((int) (sinValue * 145) + 76);
                invalidate();
            }
        });
        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = STATE_UP;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_DOWN;
                // Once a stop is requested the chain no longer advances, and the band stays where
                // this move ended.
                if (!stopRequested) {
                    pauseAnimator.start();
                }
            }
        });

        pauseAnimator.setDuration(1000);
        pauseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stopRequested) {
                    // After a rise (UP or DOWN) the band falls next, otherwise it rises, so moves
                    // alternate with a 1s pause between them.
                    if (state == STATE_UP || state == STATE_DOWN) {
                        shrinkAnimator.start();
                    } else {
                        pulseAnimator.start();
                    }
                }
            }
        });

        shrinkAnimator.setDuration(1600);
        shrinkAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1));
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float sinValue = 2 * value - 1 > 1 - 2 * value ? 2 * value - 1 : 1 - 2 * value;

                // The fall mirrors the rise: over 1600ms it runs from arcRect.top down to
                // arcRect.top plus diameter.
                waveY = arcRect.top + value * diameter;

                iconPaint.setAlpha((int) (sinValue * 145) + 76);
                invalidate();
            }
        });

        shrinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = STATE_INNER_UP;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_INNER_DOWN;
                if (!stopRequested) {
                    pauseAnimator.start();
                }
            }
        });

        sweepAnimator.setDuration(2600);
        sweepAnimator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0, 0.67f, 1));
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                // Continues from lastSweep to a full circle; with lastSweep at 288, value 0.5
                // gives 288 + 0.5 × 72 = 324 degrees.
                sweepAngle = lastSweep + value * (360 - lastSweep);
                invalidate();
            }
        });
        sweepAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Queues one last band move that follows the current phase. stopRequested is
                // already set, so that move's end listener will not chain a pause.
                switch (state) {
                    case STATE_DOWN:
                        shrinkAnimator.setStartDelay(1000);
                        shrinkAnimator.start();
                        break;
                    case STATE_INNER_DOWN:
                        pulseAnimator.setStartDelay(1400);
                        pulseAnimator.start();
                        break;
                    case STATE_INNER_UP:
                        pulseAnimator.setStartDelay(1400);
                        pulseAnimator.start();
                        break;
                    case STATE_UP:
                        shrinkAnimator.setStartDelay(1000);
                        shrinkAnimator.start();
                        break;
                    default:
                        shrinkAnimator.setStartDelay(500);
                        shrinkAnimator.start();
                        break;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // listener must be set before this point, or this call throws a
                // NullPointerException.
                if (stopRequested) {
                    if (fadeOutOnFinish) {
                        fadeOutRing();
                        listener.onBoostFinished();
                    } else {
                        listener.onBoostCanceled();
                    }
                }
            }
        });

        // Idle loop: the first round takes 500ms and later rounds 600ms with the added 100ms
        // delay. It repeats until a stop is seen, then hands over to the final sweep.
        startAnimator.setDuration(500);
        startAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopRequested) {
                    sweepAnimator.start();
                } else {
                    startAnimator.setStartDelay(100);
                    startAnimator.start();
                }
            }
        });

        final AnimatorSet animatorSet = new AnimatorSet();
        // Only the progress and pulse animators start here, and every other animator is started
        // from listeners.
        animatorSet.play(progressAnimator).with(pulseAnimator);

        animatorSet.start();
    }

    /**
     * Separate determinate mode: the arc goes from 0 to 360 degrees over duration with the icon
     * hidden, and the band and stop flags play no part.
     */
    public void startProgress(long duration) {
        sweepAngle = 0;
        progressPaint.setAlpha(255);
        iconPaint.setAlpha(0);
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, 1.0f);
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                sweepAngle = value * 360;
                invalidate();
            }
        });
        progressAnimator.start();
    }

    /**
     * onBoostReset is called right away, not after the 500ms fade, and listener must already be
     * set.
     */
    public void hideView() {
        animate().alpha(0).setDuration(500).start();
        listener.onBoostReset();
    }

    private void initPaints() {
        float ringStrokWidth = getResources().getDimension(R.dimen.m6);
        float progressWidth = getResources().getDimension(R.dimen.m5);
        float maskPaintWidth = getResources().getDimension(R.dimen.m7);

        iconPaint = new Paint();
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        iconPaint.setAlpha(221);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAlpha(128);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(ringStrokWidth);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        circlePaint.setAlpha(255);

        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeWidth(maskPaintWidth);
        maskPaint.setAntiAlias(true);
        maskPaint.setAlpha(179);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAlpha(255);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        startAngle = -90;
        sweepAngle = 0;

        // Reused in onDraw to clip the band to the circle.
        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    }

    /**
     * Both paints are forced to full opacity first, so the fade always starts from 255; they then
     * drop together over 1s, while ringPaint keeps its alpha of 128.
     */
    private void fadeOutRing() {
        progressPaint.setAlpha(255);
        iconPaint.setAlpha(255);
        invalidate();
        ValueAnimator alphaAnimation = ValueAnimator.ofFloat(1, 0);
        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                progressPaint.setAlpha((int) (value * 255));
                iconPaint.setAlpha((int) (value * 255));
                invalidate();
            }
        });
        alphaAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onFadeFinished();
            }
        });
        alphaAnimation.setDuration(1000);
        alphaAnimation.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        diameter = Math.min(w, h);
        width = w;
        height = h;
        // A 4px inset keeps the stroked ring and arc inside the square. Everything is laid out in
        // the top-left diameter square, even when the view is not square.
        arcRect.set(4, 4, diameter - 4, diameter - 4);

        // ALPHA_8 keeps only coverage, which is all the SRC_IN composite needs from the disc.
        circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        circleCanvas = new Canvas(circleBitmap);

        circleCanvas.drawArc(arcRect, 0, 360, true, circlePaint);

        // Mask line that is moved over the circle and clipped to it with SRC_IN
        maskBitmap = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(maskBitmap);
        maskPaint.setXfermode(null);
        // The line sits at arcRect.bottom in a bitmap twice the view height, so onDraw can shift
        // the bitmap to place the band at any height.
        maskCanvas.drawLine(0, arcRect.bottom, diameter, arcRect.bottom, maskPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Built on first draw because its size comes from diameter, which is set in onSizeChanged;
        // for a diameter of 212 it is 68 × 108 px. It is not rebuilt if the size changes later.
        if (iconBitmap == null) {
            iconBitmap = ResourceUtils.drawableToBitmap(
                    getResources().getDrawable(R.drawable.rr),
                    (int) (diameter * 0.32075), (int) (diameter * 0.50943));
        }

        canvas.drawArc(arcRect, 0, 360, false, ringPaint);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, progressPaint);

        // The layer isolates the composite. The disc is drawn first, then the band with SRC_IN
        // keeps only band pixels inside the disc and clears the rest of the disc, so only a
        // clipped white band remains.
        int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG
        );
        canvas.drawBitmap(circleBitmap, 0, 0, circlePaint);
        maskPaint.setXfermode(srcInXfermode);
        // The offset puts the line at waveY - diameter + arcRect.bottom, which is waveY - 4 on
        // screen.
        canvas.drawBitmap(maskBitmap, 0, waveY - diameter, maskPaint);
        maskPaint.setXfermode(null);
        // Restoring merges the clipped band onto the ring and the arc below.
        canvas.restoreToCount(sc);

        // The icon is centred in the diameter square and drawn last, so the band passes behind it.
        canvas.drawBitmap(iconBitmap,
                (diameter - iconBitmap.getWidth()) / 2f,
                (diameter - iconBitmap.getHeight()) / 2f,
                iconPaint);
    }

}
