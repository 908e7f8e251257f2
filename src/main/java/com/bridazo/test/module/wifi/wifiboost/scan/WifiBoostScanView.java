/*
 * Draws a scan badge: a translucent disc, a pie wedge that spins around it, an icon, and a centred
 * count with its plural label. start() begins a 1360 ms sweep cycle. When each cycle ends, the
 * view checks scanFinished, which finishScan() sets, and either builds a fresh cycle or calls the
 * OnScanOverListener. stop() detaches listeners before cancelling, so neither a restart nor the
 * callback follows. Sizes and the icon bitmap are worked out in onSizeChanged, which onDraw
 * depends on, while setScannedAppCount only swaps the text and asks for a redraw.
 */
package com.bridazo.test.module.wifi.wifiboost.scan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;

import android.support.v4.view.animation.PathInterpolatorCompat;
import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;

public class WifiBoostScanView extends View {
    private Paint backgroundPaint;
    private Bitmap icon;
    private Paint countPaint;
    private Paint labelPaint;
    /**
     * Same translucent white as the disc, so where the wedge overlaps the disc the area looks
     * brighter.
     */
    private Paint arcPaint;
    private String countText;
    private String countLabel;
    private float sweepAngle;
    private float startAngle;
    private int width;
    private int height;
    private int iconHeight;
    private int iconWidth;
    private RectF arcBounds;
    private AnimatorSet animatorSet;
    /**
     * Read only when a sweep cycle ends, so setting it never cuts a sweep short.
     */
    private boolean scanFinished;
    private WifiBoostScanView.OnScanOverListener scanOverListener;

    public WifiBoostScanView(Context context) {
        super(context);
        this.initPaints(context);
    }

    public WifiBoostScanView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.initPaints(context);
    }

    public WifiBoostScanView(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);
        this.initPaints(context);
    }

    /**
     * Shared by all three constructors. Count and label start at zero, so the first frame already
     * has text to measure.
     */
    private void initPaints(Context context) {
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        // #AARRGGBB format: alpha 0x32 is 50 of 255, roughly 20% opaque white.
        this.backgroundPaint.setColor(Color.parseColor("#32FFFFFF"));
        this.arcPaint = new Paint();
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setStyle(Paint.Style.FILL);
        this.arcPaint.setColor(Color.parseColor("#32FFFFFF"));
        this.arcBounds = new RectF();
        this.countPaint = new Paint();
        this.countPaint.setAntiAlias(true);
        // -1 is 0xFFFFFFFF, opaque white.
        this.countPaint.setColor(-1);
        this.countPaint.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/DINCond-Medium.otf"));
        this.countPaint.setTextSize((float)context.getResources().getDimensionPixelSize(R.dimen.u5));
        this.labelPaint = new Paint();
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setColor(-1);
        this.labelPaint.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/DINCond-Medium.otf"));
        this.labelPaint.setTextSize((float)context.getResources().getDimensionPixelSize(R.dimen.u6));
        this.countText = String.valueOf(0);
        // Quantity 0 picks the plural form for a count of zero in the current locale, matching
        // countText.
        this.countLabel = this.getResources().getQuantityText(R.plurals.ac, 0).toString();
    }

    public void setScanOverAnimationListener(WifiBoostScanView.OnScanOverListener listener) {
        this.scanOverListener = listener;
    }

    public void start() {
        this.startSweepAnimation();
    }

    public void stop() {
        // Null until start() has run at least once.
        if(this.animatorSet != null) {
            // Listeners go first because cancel() still delivers onAnimationEnd, which would
            // otherwise restart the sweep or report the scan as over.
            this.animatorSet.removeAllListeners();
            this.animatorSet.cancel();
        }

    }

    public void finishScan() {
        // Only raises a flag; the running cycle plays to its end before the listener fires, so the
        // callback can come up to one full 1360 ms cycle later.
        this.scanFinished = true;
    }

    public void setScannedAppCount(int count) {
        this.countText = String.valueOf(count);
        this.countLabel = this.getResources().getQuantityText(R.plurals.ac, count).toString();
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = this.getWidth();
        this.height = this.getHeight();
        // Inset by 3 px on each side so the anti-aliased edge is not clipped; this matches the
        // disc radius of width / 2 - 3. For a 200x200 view the bounds run from 3 to 197.
        this.arcBounds.set(3.0F, 3.0F, (float)(this.width - 3), (float)(this.height - 3));
        // For a 200x200 view the icon is 82 px wide and 60 px tall.
        this.iconHeight = (int)((float)this.height * 0.3F);
        this.iconWidth = (int)((float)this.width * 0.41F);
        // The vector is rasterised again at each size change so it fits the new size; onDraw uses
        // this bitmap, which only exists after the first size change.
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(this.getResources(), R.drawable.a3v, null);
        this.icon = ResourceUtils.drawableToBitmap(vectorDrawableCompat, this.iconWidth, this.iconHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle((float)(this.width / 2), (float)(this.height / 2), (float)(this.width / 2 - 3), this.backgroundPaint);
        // useCenter true closes the arc to the centre, giving a pie wedge rather than a curved
        // line.
        canvas.drawArc(this.arcBounds, this.startAngle, this.sweepAngle, true, this.arcPaint);
        // The top edge sits 0.887 icon heights above the centre, so most of the icon is above the
        // middle: with height 200 and icon height 60 that is 100 - 53.2 = 46.8.
        canvas.drawBitmap(this.icon, (float)((this.width - this.iconWidth) / 2), (float)(this.height / 2) - (float)this.iconHeight * 0.887F, (Paint)null);
        float countTextWidth = this.countPaint.measureText(this.countText);
        float countLabelWidth = this.labelPaint.measureText(this.countLabel);
        float gap = 6.0F;
        // Count, gap and label are centred as one run: the count starts at (width - textWidth) / 2
        // and the label follows after the count width plus the 6 px gap.
        float textWidth = countTextWidth + countLabelWidth + gap;
        canvas.drawText(this.countText, ((float)this.width - textWidth) / 2.0F, (float)this.height * 0.83F, this.countPaint);
        // Label baseline at 0.82 of the height sits slightly above the count's 0.83.
        canvas.drawText(this.countLabel, ((float)this.width - textWidth) / 2.0F + countTextWidth + gap, (float)this.height * 0.82F, this.labelPaint);
    }

    // Runs one sweep and repeats it until the scan is marked finished.
    private void startSweepAnimation() {
        ValueAnimator sweepStartAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        // One full turn from 12 o'clock (-90 degrees) over 1360 ms, the length of the whole cycle.
        sweepStartAnimator.setDuration(1360L);
        sweepStartAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
        sweepStartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float)animation.getAnimatedValue()).floatValue();
                WifiBoostScanView.this.startAngle = -90.0F + value * 360.0F;
                WifiBoostScanView.this.invalidate();
            }
        });
        // The wedge opens to 0.35 of a circle, 126 degrees, over the first 575 ms.
        ValueAnimator sweepAngleAnimator = ValueAnimator.ofFloat(0.0F, 0.35F);
        sweepAngleAnimator.setDuration(575L);
        sweepAngleAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
        sweepAngleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float)animation.getAnimatedValue()).floatValue();
                WifiBoostScanView.this.sweepAngle = 360.0F * value;
                WifiBoostScanView.this.invalidate();
            }
        });
        ValueAnimator sweepEndAnimator = ValueAnimator.ofFloat(0.35F, 0.0F);
        // Delayed by exactly the opening time, so the wedge closes from 126 degrees to 0 over the
        // last 785 ms; 575 + 785 = 1360 keeps it in step with the rotation.
        sweepEndAnimator.setStartDelay(575L);
        sweepEndAnimator.setDuration(785L);
        sweepEndAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
        sweepEndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float)animation.getAnimatedValue()).floatValue();
                WifiBoostScanView.this.sweepAngle = 360.0F * value;
                WifiBoostScanView.this.invalidate();
            }
        });
        this.animatorSet = new AnimatorSet();
        // All three start together; only the closing animator's start delay puts it after the
        // opening one.
        this.animatorSet.play(sweepStartAnimator).with(sweepAngleAnimator).with(sweepEndAnimator);
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if(WifiBoostScanView.this.scanFinished) {
                    if(WifiBoostScanView.this.scanOverListener != null) {
                        WifiBoostScanView.this.scanOverListener.onScanOver();
                    }
                } else {
                    // Each cycle builds new animators and replaces animatorSet, so stop() cancels
                    // the cycle that is actually running.
                    WifiBoostScanView.this.startSweepAnimation();
                }

            }
        });
        this.animatorSet.start();
    }

    /**
     * Fired when the first sweep cycle that ends after finishScan() completes.
     */
    public interface OnScanOverListener {
        void onScanOver();
    }
}
