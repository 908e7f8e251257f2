/*
 * Animates a battery scan: a full translucent ring, a progress arc that sweeps clockwise from the
 * top, a horizontal wave line clipped to the inner disc and moving up or down, and a centred icon
 * whose alpha pulses. startAnimation runs the scan arc together with drainAnimator. The drain,
 * idle and fill animators then hand off to each other through their end listeners, using the
 * shared state field to pick the wave's next direction, until stop() sets stopped. Once stopped,
 * sweepAnimator completes the arc to 360 degrees and its end notifies the ScanListener.
 */
package com.bridazo.test.module.batterysaver.view;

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

public class EasyBatteryScanCircle extends View {

    private int size;

    /**
     * Only used as labels: drainAnimator sets DRAINING when it starts and FULL when it ends, and
     * fillAnimator sets NONE_DRAINING when it starts and NONE when it ends.
     */
    private static final int STATE_NONE = 4;
    private static final int STATE_FULL = 2;
    private static final int STATE_DRAINING = 1;
    private static final int STATE_NONE_DRAINING = 3;
    private int state = STATE_NONE;
    /**
     * Set by stop() and not cleared anywhere in this class; every animator loop checks it in its
     * callbacks before restarting.
     */
    private boolean stopped;
    private ScanListener listener;
    private Bitmap icon;
    private android.graphics.RectF ringRect = new RectF();
    private float startAngle;
    private float sweepAngle;
    /**
     * Arc angle captured when the scan animator stops or ends; it is the starting point for
     * sweepAnimator's run to 360.
     */
    private float lastSweep;
    private Paint progressPaint;
    private Paint clipPaint;
    private Paint glowPaint;
    private Paint wavePaint;
    private Paint ringPaint;
    private int width, height;
    private android.graphics.Bitmap maskBitmap;
    private android.graphics.Canvas maskCanvas;
    private PorterDuffXfermode xfermode;
    private Bitmap waveBitmap;
    private Canvas waveCanvas;
    private ValueAnimator drainAnimator;
    private ValueAnimator fillAnimator;
    private ValueAnimator idleAnimator;
    /**
     * Vertical offset for the wave bitmap; since the line lies at size-4 inside that bitmap, it
     * appears on screen at waveY-4.
     */
    private float waveY;

    public EasyBatteryScanCircle(Context context) {
        super(context);
        initView();
    }

    public EasyBatteryScanCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EasyBatteryScanCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        float ringWidth = getResources().getDimension(R.dimen.d9);
        float progressWidth = getResources().getDimension(R.dimen.d8);
        float waveHeight = getResources().getDimension(R.dimen.db);

        glowPaint = new Paint();
        glowPaint.setColor(Color.WHITE);
        glowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        glowPaint.setAlpha(221);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAlpha(128);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(ringWidth);

        clipPaint = new Paint();
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setAntiAlias(true);
        clipPaint.setAlpha(0xFF);
        clipPaint.setColor(Color.WHITE);

        wavePaint = new Paint();
        wavePaint.setColor(Color.WHITE);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStrokeWidth(waveHeight);
        wavePaint.setAntiAlias(true);
        wavePaint.setAlpha(179);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAlpha(0xFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        startAngle = -90;
        sweepAngle = 0;
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        drainAnimator = ValueAnimator.ofFloat(0f, 1f);
        drainAnimator.setDuration(1200);
        drainAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1));
        drainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                // Equals |2v-1|, which is 1 at both ends and 0 at the midpoint, so glow alpha runs
                // 221 to 76 and back; at v=0.25 it is 0.5, giving alpha 148.
                float alpha = (2 * v - 1 > 1 - 2 * v ? 2 * v - 1 : (1 - 2 * v));
                // With size 300, waveY goes from 296 to -4, moving the line from the bottom of the
                // disc up past its top.
                waveY = ringRect.bottom - v * size;
                glowPaint.setAlpha((int) (145 * alpha) + 76);
                invalidate();
            }
        });
        drainAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = STATE_DRAINING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_FULL;
                if (!stopped) {
                    // After a drain, the state is FULL, so the idle pause that follows chooses
                    // fillAnimator next.
                    idleAnimator.start();
                }
            }
        });
        idleAnimator = ValueAnimator.ofFloat(0f, 1f);
        idleAnimator.setDuration(1000);
        idleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stopped) {
                    // NONE and NONE_DRAINING lead to a drain and DRAINING or FULL to a fill, so
                    // the wave keeps alternating direction.
                    if (state != STATE_DRAINING && state != STATE_FULL) {
                        drainAnimator.start();
                    } else {
                        fillAnimator.start();
                    }
                }
            }
        });

        fillAnimator = ValueAnimator.ofFloat(0f, 1f);
        fillAnimator.setDuration(1600);
        fillAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1));
        fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                float alpha = (2 * v - 1 > 1 - 2 * v ? 2 * v - 1 : (1 - 2 * v));
                // Mirror of the drain movement: with size 300, waveY goes from 4 to 304, moving
                // the line from the top down to the bottom.
                waveY = ringRect.top + v * size;
                glowPaint.setAlpha((int) (145 * alpha) + 76);
                invalidate();
            }
        });
        fillAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = STATE_NONE_DRAINING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                state = STATE_NONE;
                if (!stopped) {
                    idleAnimator.start();
                }
            }
        });
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Only raises the flag; the running animators react at their next update or end callback.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Builds fresh scan, sweep and reset animators on each call, but reuses the shared drain, idle
     * and fill animators and the stopped flag.
     */
    public void startAnimation(long duration) {
        glowPaint.setAlpha(221);
        final ValueAnimator resetAnimator = ValueAnimator.ofFloat(0f, 1f);
        final ValueAnimator sweepAnimator = ValueAnimator.ofFloat(0f, 1f);
        // Ends at 0.8, so the arc reaches 288 degrees unless stop() interrupts it earlier.
        ValueAnimator scanAnimator = ValueAnimator.ofFloat(0f, 0.8f);
        scanAnimator.setDuration(duration);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                sweepAngle = value * 360;
                // When a stop is first seen mid-scan, the finishing sweep starts from the current
                // angle. Listeners are removed before cancel so this branch cannot run again. The
                // end callback that cancel triggers then finds sweepAnimator started and skips the
                // reset poll.
                if (stopped) {
                    lastSweep = sweepAngle;
                    sweepAnimator.start();
                    if (animation.isStarted() && animation.isRunning()) {
                        animation.removeAllUpdateListeners();
                        animation.cancel();
                    }
                }
                invalidate();
            }
        });
        scanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // On a natural end without stop(), lastSweep is 288 and resetAnimator starts
                // polling for the stop.
                lastSweep = sweepAngle;
                if (!sweepAnimator.isStarted()) {
                    resetAnimator.start();
                }
            }
        });
        sweepAnimator.setDuration(2600);
        sweepAnimator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0, 0.67f, 1));
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                // Example: with lastSweep=288, v=0.5 gives 324 degrees and v=1 gives the full 360.
                sweepAngle = lastSweep + (360 - lastSweep) * v;
                invalidate();
            }
        });
        sweepAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Starts the wave in the direction opposite to its last movement, with a pause
                // first. That start delay stays set on the shared animator, so it also applies
                // when the idle loop starts it again later.
                switch (state) {
                    case STATE_NONE:
                        drainAnimator.setStartDelay(1400);
                        drainAnimator.start();
                        break;
                    case STATE_DRAINING:
                       fillAnimator.setStartDelay(1000);
                        fillAnimator.start();
                        break;
                    case STATE_FULL:
                        fillAnimator.setStartDelay(1000);
                        fillAnimator.start();
                        break;
                    case STATE_NONE_DRAINING:
                        drainAnimator.setStartDelay(1400);
                        drainAnimator.start();
                        break;
                    default:
                        fillAnimator.setStartDelay(500);
                        fillAnimator.start();
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // sweepAnimator is started only on paths where stopped is true; the listener is
                // optional, so the null check guards the call.
                if (stopped && listener != null) {
                    listener.onScanFinished();
                }
            }
        });
        resetAnimator.setDuration(500);
        resetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Polls for stop(): each cycle lasts 500 ms, with a 100 ms delay before every
                // restart after the first.
                if (stopped) {
                    sweepAnimator.start();
                } else {
                    resetAnimator.setStartDelay(100);
                    resetAnimator.start();
                }
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        // The scan arc and the first wave drain begin together, 100 ms after this call.
        animatorSet.play(scanAnimator).with(drainAnimator);
        animatorSet.setStartDelay(100);
        animatorSet.start();
    }

    /**
     * Restores full arc and glow alpha, then fades the whole view's alpha to 0; the running
     * animators are not stopped.
     */
    public void fadeOut(long duration) {
        progressPaint.setAlpha(255);
        glowPaint.setAlpha(221);
        invalidate();
        animate().alpha(0).setDuration(duration).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        size = Math.min(w, h);
        width = w;
        height = h;
        ringRect.set(4, 4, size - 4, size - 4);
        // The mask is a filled disc matching the ring, covering the full view size, and is used as
        // the destination for SRC_IN in onDraw.
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawArc(ringRect, 0, 360, true, clipPaint);
        // Twice the view height, holding one line at ringRect.bottom whose stroke width comes from
        // a dimension resource.
        waveBitmap = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ALPHA_8);
        waveCanvas = new Canvas(waveBitmap);
        // onDraw leaves SRC_IN on wavePaint only briefly, but this reset makes sure the line is
        // drawn into the blank bitmap normally.
        wavePaint.setXfermode(null);
        waveCanvas.drawLine(0, ringRect.bottom, size, ringRect.bottom, wavePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon == null) {
            icon = ResourceUtils.drawableToBitmap2(getResources().getDrawable(R.drawable.bt),
                    (int) (size * 0.32075), (int) (size * 0.50943));
        }
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        canvas.drawArc(ringRect, startAngle, sweepAngle, false, progressPaint);
        // The scan line is clipped to the inner disc (SRC_IN)
        int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        // The disc goes into the layer first, so drawing the wave with SRC_IN keeps only the wave
        // pixels that fall inside the disc.
        canvas.drawBitmap(maskBitmap, 0, 0, clipPaint);
        wavePaint.setXfermode(xfermode);
        canvas.drawBitmap(waveBitmap, 0, waveY - size, wavePaint);
        wavePaint.setXfermode(null);
        canvas.restoreToCount(sc);
        if (icon != null) {
            // Centred on size rather than on width and height so it lines up with the ring; drawn
            // outside the layer using the pulsing glowPaint alpha.
            canvas.drawBitmap(icon, (size - icon.getWidth()) / 2f, (size - icon.getHeight()) / 2f, glowPaint);
        }
    }

    /**
     * Called when the finishing sweep to 360 degrees ends after stop() has been called.
     */
    public interface ScanListener {
        void onScanFinished();
    }

}
