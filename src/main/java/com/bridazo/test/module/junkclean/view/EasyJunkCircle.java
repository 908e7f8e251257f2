/*
 * Animates a circular badge in which a water layer clipped to a disc fills and drains in a loop,
 * with a pause between runs. An icon fades toward the midpoint of each run. fillAnimator,
 * pauseAnimator and drainAnimator chain through their end listeners, and phase records which one
 * last started or ended. stop(), startWithDelay and setSweepAngle set stopped, which breaks the
 * chain after the current step. setSweepAngle separately draws a progress arc over the ring.
 * onSizeChanged must run before onDraw, because it builds the mask and wave bitmaps and sets size.
 */
package com.bridazo.test.module.junkclean.view;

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

import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;
import android.support.v4.view.animation.PathInterpolatorCompat;

public class EasyJunkCircle extends View {

    /**
     * phase starts at EMPTY, so the first pause after a drain or a startWithDelay before any run
     * chooses the fill branch.
     */
    private int phase = EMPTY, width, height, size;

    private static final int
            FILLING = 1,
            FILLED = 2,
            DRAINING = 3,
            EMPTY = 4;

    public EasyJunkCircle(Context context) {
        super(context);
        init();
    }

    public EasyJunkCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EasyJunkCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Paint strokePaint, maskPaint, wavePaint, progressPaint, iconPaint;
    private Bitmap iconBitmap, maskBitmap, waveBitmap;

    private Canvas maskCanvas, waveCanvas;

    private float startAngle, sweepAngle, waterLevel, progress = 0f;

    private RectF bounds = new RectF();

    private PorterDuffXfermode srcInXfermode;

    private ValueAnimator fillAnimator, drainAnimator, pauseAnimator;

    private OnDismissListener listener;

    private boolean stopped;

    private void init() {
        // The dimension resources are already in pixels. Each is used once to set a stroke width.
        float STROKE_WIDTH = getResources().getDimension(R.dimen.kr);
        float PROGRESS_STROKE_WIDTH = getResources().getDimension(R.dimen.kq);
        float WAVE_STROKE_WIDTH = getResources().getDimension(R.dimen.kt);

        iconPaint = new Paint();
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        iconPaint.setAlpha(221);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAlpha(128);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(STROKE_WIDTH);

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        maskPaint.setAlpha(255);
        maskPaint.setColor(Color.WHITE);

        wavePaint = new Paint();
        wavePaint.setColor(Color.WHITE);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStrokeWidth(WAVE_STROKE_WIDTH);
        wavePaint.setAntiAlias(true);
        wavePaint.setAlpha((int) (0.702f * 255));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAlpha(255);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(PROGRESS_STROKE_WIDTH);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        startAngle = -90;
        sweepAngle = 0;

        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        fillAnimator = ValueAnimator.ofFloat(0f, 1f);
        fillAnimator.setDuration(1200);
        fillAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1));
        fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // alphaOffset is |2 * value - 1|, so the icon alpha is 221 at both ends of a run
                // and 76 at the midpoint. For example, value 0.25 gives offset 0.5 and alpha 76 +
                // 72 = 148.
                float alphaOffset = value * 2 - 1 > 1 - value * 2 ? value * 2 - 1 : 1 - value * 2;
                // The water surface rises from bounds.bottom by value * size. onDraw offsets the
                // wave bitmap by this level.
                waterLevel = bounds.bottom - value * size;
                iconPaint.setAlpha(76 + (int) (alphaOffset * 145));
                // progress is recorded only after stopped is set, and startWithDelay reads it to
                // estimate the remaining time of the current run.
                if (stopped) {
                    progress = value;
                }
                invalidate();
            }
        });
        fillAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                phase = FILLING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                phase = FILLED;
                // Each fill or drain end leads into the 1000 ms pause unless the loop has been
                // stopped.
                if (!stopped) {
                    pauseAnimator.start();
                }
            }
        });

        // The pause animates nothing. It serves only as a 1000 ms timer whose end chooses the next
        // run from phase.
        pauseAnimator = ValueAnimator.ofFloat(0, 1f);
        pauseAnimator.setDuration(1000);
        pauseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stopped) {
                    if (phase == FILLING || phase == FILLED) {
                        drainAnimator.start();
                    } else {
                        fillAnimator.start();
                    }
                }
            }
        });

        drainAnimator = ValueAnimator.ofFloat(0f, 1f);
        drainAnimator.setDuration(1600);
        drainAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1));
        drainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float alphaOffset = value * 2 - 1 > 1 - value * 2 ? value * 2 - 1 : 1 - value * 2;
                // Draining moves the level down from bounds.top by value * size, the reverse
                // direction of the fill.
                waterLevel = bounds.top + value * size;
                iconPaint.setAlpha(76 + (int) (alphaOffset * 145));
                if (stopped) {
                    progress = value;
                }
                invalidate();
            }
        });
        drainAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                phase = DRAINING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                phase = EMPTY;
                if (!stopped) {
                    pauseAnimator.start();
                }
            }
        });
    }

    public void setListener(OnDismissListener listener) {
        this.listener = listener;
    }

    /**
     * stop() does not cancel a running animator. It only keeps the end listeners from chaining, so
     * the current run finishes.
     */
    public void stop() {
        stopped = true;
    }

    public void startAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.setStartDelay(100);
        set.play(fillAnimator);
        set.start();
    }

    /**
     * Sets stopped so the loop ends, then schedules one final step whose delay is derived from
     * delay. For FILLING at progress 0.25 with delay 4000, the drain waits 4000 - 1200*0.75 - 1600
     * = 1500 ms after the fill ends. If the result is not positive, nothing is scheduled. The delay stays set on the
     * shared animator for later starts.
     */
    public void startWithDelay(long delay) {
        stopped = true;
        switch (phase) {
            case FILLING:
                if (delay - fillAnimator.getDuration() * (1 - progress) - drainAnimator.getDuration() > 0) {
                    drainAnimator.setStartDelay(delay - drainAnimator.getDuration());
                    drainAnimator.start();
                }
                break;
            case FILLED:
                // The drain ends exactly delay ms from now: for example, a delay of 3000 waits
                // 1400 ms and then drains for 1600 ms. Because stopped is already true, nothing
                // follows it.
                drainAnimator.setStartDelay(delay - drainAnimator.getDuration());
                drainAnimator.start();
                break;
            case DRAINING:
                if (delay - drainAnimator.getDuration() * (1 - progress) - fillAnimator.getDuration() > 0) {
                    fillAnimator.setStartDelay(delay - fillAnimator.getDuration());
                    fillAnimator.start();
                }
                break;
            case EMPTY:
                // The fill is timed to end at delay: for example, a delay of 3000 waits 1800 ms
                // and then fills for 1200 ms.
                fillAnimator.setStartDelay(delay - fillAnimator.getDuration());
                fillAnimator.start();
                break;
            default:
                drainAnimator.setStartDelay(500);
                drainAnimator.start();
                break;
        }
    }

    public void setSweepAngle(float percent) {
        progressPaint.setAlpha(255);
        sweepAngle = percent * 360;
        invalidate();
        // This is an exact float comparison: only a percent that yields exactly 360, such as 1.0,
        // stops the loop.
        if (sweepAngle == 360) {
            stopped = true;
        }
    }

    public void dismiss(long durationMs) {
        stop();
        // The listener is called right away, not when the fade ends.
        animate().alpha(0).setDuration(durationMs).start();
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        size = Math.min(w, h);
        width = w;
        height = h;
        // The circle is inset 4 px inside a square of side min(w, h) anchored at the top-left
        // corner, so on a non-square view the circle is not centred.
        bounds.set(4f, 4f, size - 4, size - 4);

        // The ALPHA_8 mask holds an opaque disc that later clips the wave to the circle.
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawArc(bounds, 0, 360, true, maskPaint);

        // The wave bitmap is twice the view height, so it still covers the disc when onDraw shifts
        // it by waterLevel - size.
        waveBitmap = Bitmap.createBitmap(width, 2 * height, Bitmap.Config.ALPHA_8);
        waveCanvas = new Canvas(waveBitmap);
        wavePaint.setXfermode(null);
        waveCanvas.drawLine(0, bounds.bottom, size, bounds.bottom, wavePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (iconBitmap == null) {
            // The icon is built once, on the first draw, with dimensions taken from size at that
            // moment. Later size changes do not rescale it.
            iconBitmap = ResourceUtils.drawableToBitmap2(getResources().getDrawable(R.drawable.bd), (int) (0.36792 * size), (int) (0.51886 * size));
        }

        canvas.drawArc(bounds, 0, 360, false, strokePaint);
        canvas.drawArc(bounds, startAngle, sweepAngle, false, progressPaint);
        // The off-screen layer lets SRC_IN keep wave pixels only where the mask disc was drawn.
        // Restoring the layer then composites the clipped water onto the canvas.
        int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        wavePaint.setXfermode(srcInXfermode);
        canvas.drawBitmap(waveBitmap, 0, waterLevel - size, wavePaint);
        // The xfermode is cleared right after use, because wavePaint is shared and onSizeChanged
        // draws with it into the wave bitmap.
        wavePaint.setXfermode(null);
        canvas.restoreToCount(layer);

        // The icon is centred in the size square, matching the circle's position.
        canvas.drawBitmap(iconBitmap, (size - iconBitmap.getWidth()) / 2f, (size - iconBitmap.getHeight()) / 2f, iconPaint);
    }

    public interface OnDismissListener {
        void onFinished();
    }
}
