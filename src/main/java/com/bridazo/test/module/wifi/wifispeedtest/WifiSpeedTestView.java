/*
 * Draws a speedometer: a translucent disc with nine labelled ticks, layered icon bitmaps, a red
 * needle, value and unit text, a caption and an expanding pulse ring. startIntro() lifts the
 * icons; showNeedle() then grows the needle and fades in the text. When that ends, introDone is
 * set and a repeating icon fade chain starts, whose first link also fires the pulse each round.
 * animateSpeedTo() is ignored until introDone, then tweens wifiSpeed, which onDraw turns into a
 * needle angle through speedToAngle(). reset() cancels the speed tween, the fade chain and the
 * pulse, but keeps the last speed, text and introDone.
 */
package com.bridazo.test.module.wifi.wifispeedtest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;

import android.support.v4.view.animation.PathInterpolatorCompat;
import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;
import com.selrotor.booster.TransferSpeed;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WifiSpeedTestView extends View {
    /**
     * Dial marks in megabits per second, one tick every 30 degrees. They must rise strictly,
     * because speedToAngle searches them as ordered intervals and divides by each gap.
     */
    private static final float[] SPEED_LEVELS = new float[]{0.0F, 0.5F, 1.0F, 2.0F, 4.0F, 6.0F, 10.0F, 40.0F, 100.0F};
    /**
     * Tick length: 10 dp in pixels, computed once for the class.
     */
    private static final int STROKE_DP = ResourceUtils.dpToPx(10);
    /**
     * Four layered icons: index 0 is drawn above the needle, indexes 1 to 3 below it. iconBitmaps
     * and iconPaints hold one entry per id at the same index.
     */
    private static final int[] ARC_ICON_IDS = new int[]{R.drawable.a3z, R.drawable.a40, R.drawable.a41, R.drawable.a42};

    private Paint backgroundPaint;
    private Paint tickPaint;
    private Paint scalePaint;
    private Paint needlePaint;
    private Paint pulsePaint;
    /**
     * Text for each SPEED_LEVELS entry, filled once by formatSpeed in initPaints.
     */
    private String[] speedLabels = new String[SPEED_LEVELS.length];
    private List<Bitmap> iconBitmaps;
    private int iconHeight;
    private int iconWidth;
    private List<Paint> iconPaints;
    private List<ValueAnimator> barAnimators;
    private Path needlePath;
    /**
     * Upward shift of the value and unit text, going from 0 to -0.1 radius while the needle
     * appears.
     */
    private float valueOffsetY;
    private String valueText;
    private String unitText;
    private String labelText;
    private Paint valuePaint;
    private Paint unitPaint;
    private Paint labelPaint;
    /**
     * How far startIntro has lifted every icon, up to 0.385 of iconHeight.
     */
    private float iconOffset;
    private ValueAnimator speedAnimator;
    /**
     * Bytes per second currently shown; speedToAngle multiplies it by 8 to get bits.
     */
    private long wifiSpeed;
    private ValueAnimator pulseAnimator;
    private float pulseRadius;
    private int width;
    private int viewHeight;
    private float radius;
    private int needleHeight;
    private int needleBaseWidth;
    /**
     * Set when the needle intro ends; until then animateSpeedTo does nothing.
     */
    private boolean introDone;

    public WifiSpeedTestView(Context context) {
        super(context);
        this.initPaints();
    }

    public WifiSpeedTestView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.initPaints();
    }

    public WifiSpeedTestView(Context context, AttributeSet attributes, int defStyleAttr) {
        super(context, attributes, defStyleAttr);
        this.initPaints();
    }

    private void initPaints() {
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setColor(Color.parseColor("#32ffffff"));
        this.backgroundPaint.setAntiAlias(true);
        this.tickPaint = new Paint();
        this.tickPaint.setStyle(Paint.Style.STROKE);
        this.tickPaint.setStrokeWidth(3.0F);
        this.tickPaint.setColor(-1);
        this.tickPaint.setAntiAlias(true);
        this.scalePaint = new Paint();
        this.scalePaint.setColor(-1);
        this.scalePaint.setAlpha(128);
        this.scalePaint.setAntiAlias(true);
        this.scalePaint.setTextSize((float)ResourceUtils.dpToPx(14));

        // Labels are formatted once here; onDraw only reads them.
        for(int i = 0; i < SPEED_LEVELS.length; ++i) {
            this.speedLabels[i] = this.formatSpeed(SPEED_LEVELS[i]);
        }

        this.iconBitmaps = new ArrayList();
        this.iconPaints = new ArrayList();
        this.barAnimators = new ArrayList();

        for(int i = 0; i < ARC_ICON_IDS.length; ++i) {
            Paint paint = new Paint();
            // Every icon starts fully opaque; the fade chain and stopBarAnimations move alpha from
            // here.
            paint.setAlpha(255);
            if(i == 0) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            }

            this.iconPaints.add(paint);
        }

        this.valuePaint = new Paint();
        this.valuePaint.setAntiAlias(true);
        this.valuePaint.setColor(-1);
        // Value, unit, caption and pulse start at alpha 0, so they stay hidden until showNeedle or
        // startPulse raise it.
        this.valuePaint.setAlpha(0);
        this.valuePaint.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/DINCond-Medium.otf"));
        this.valuePaint.setTextSize((float)this.getResources().getDimensionPixelSize(R.dimen.u8));
        this.unitPaint = new Paint();
        this.unitPaint.setAntiAlias(true);
        this.unitPaint.setColor(-1);
        this.unitPaint.setAlpha(0);
        this.unitPaint.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/DINCond-Medium.otf"));
        this.unitPaint.setTextSize((float)this.getResources().getDimensionPixelSize(R.dimen.u7));
        this.labelPaint = new Paint();
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setColor(-1);
        this.labelPaint.setTypeface(Typeface.SANS_SERIF);
        this.labelPaint.setAlpha(0);
        this.labelPaint.setTextSize((float)this.getResources().getDimensionPixelSize(R.dimen.u9));
        // Formatting a zero speed gives the starting value and unit strings.
        TransferSpeed speedValue = new TransferSpeed(0L);
        this.valueText = speedValue.value;
        this.unitText = speedValue.unit;
        this.labelText = this.getResources().getString(R.string.aj7);
        this.needlePaint = new Paint();
        this.needlePaint.setAlpha(0);
        this.needlePaint.setAntiAlias(true);
        this.needlePaint.setColor(-65536);
        // The path stays empty until showNeedle builds the triangle, so no needle is drawn before
        // the intro.
        this.needlePath = new Path();
        this.pulsePaint = new Paint();
        this.pulsePaint.setAntiAlias(true);
        this.pulsePaint.setColor(-1);
        this.pulsePaint.setAlpha(0);
        this.pulsePaint.setStyle(Paint.Style.STROKE);
        this.pulsePaint.setStrokeWidth(6.0F);
    }

    // Chains the icon fade animators; each one starts the next, and the first restarts the cycle when done.
    public void startBarAnimation(final boolean loop) {
        // A fresh set of animators is built for every round; clearing drops the previous round
        // from the list.
        this.barAnimators.clear();

        int i;
        for(i = 0; i < ARC_ICON_IDS.length; ++i) {
            // With loop false, icon 0 is left out and only icons 1 to 3 fade; with loop true, all
            // four do.
            if(i != 0 || loop) {
                // The alpha factor dips from 1 to 0.5 and back over 660 ms, which is alpha 255 to
                // 127 to 255.
                ValueAnimator barAnimator = ValueAnimator.ofFloat(1.0F, 0.5F, 1.0F);
                barAnimator.setDuration(660L);
                // Only the first link waits 450 ms; each of the others is started by the one
                // before it.
                if(this.barAnimators.isEmpty()) {
                    barAnimator.setStartDelay(450L);
                }

                this.barAnimators.add(barAnimator);
            }
        }

        for( i = 0; i < this.barAnimators.size(); ++i) {
            // Without loop the list is one shorter than the icons, so animator i drives icon i +
            // 1.
            final Paint paint = (Paint)this.iconPaints.get(loop?i:i + 1);
            ValueAnimator barAnimator = (ValueAnimator)this.barAnimators.get(i);
            final int index = i;
            barAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private boolean started;

                public void onAnimationUpdate(ValueAnimator animation) {
                    paint.setAlpha((int)(255.0F * ((Float)animation.getAnimatedValue()).floatValue()));
                    WifiSpeedTestView.this.invalidate();
                    // Starts the next link once, the first time this one falls to 0.71 on its way
                    // down, so the fades overlap in a wave; the last link starts nothing.
                    if(index < WifiSpeedTestView.this.barAnimators.size() - 1 && !this.started && ((Float)animation.getAnimatedValue()).floatValue() <= 0.71F) {
                        this.started = true;
                        ((ValueAnimator)WifiSpeedTestView.this.barAnimators.get(index + 1)).start();
                    }

                }
            });
            // Only the first link gets lifecycle hooks. Its start fires a pulse when not looping,
            // and its end starts the next round with the same loop flag, so the chain repeats
            // until stopBarAnimations or reset.
            if(i == 0) {
                barAnimator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationStart(Animator animation) {
                        if(!loop) {
                            WifiSpeedTestView.this.startPulse();
                        }

                    }

                    public void onAnimationEnd(Animator animation) {
                        WifiSpeedTestView.this.startBarAnimation(loop);
                    }
                });
            }
        }

        ((ValueAnimator)this.barAnimators.get(0)).start();
    }

    public void startIntro() {
        // Cancels any running fade chain and puts every icon back to full opacity before the lift.
        this.stopBarAnimations();
        ValueAnimator iconAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        iconAnimator.setDuration(280L);
        iconAnimator.setInterpolator(PathInterpolatorCompat.create(0.0F, 0.4F, 0.2F, 1.0F));
        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Icons rise by up to 0.385 of their height: with iconHeight 148 that is about 57
                // px.
                WifiSpeedTestView.this.iconOffset = ((Float)animation.getAnimatedValue()).floatValue() * 0.385F * (float)WifiSpeedTestView.this.iconHeight;
                WifiSpeedTestView.this.invalidate();
            }
        });
        iconAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // The needle appears only after the icons have finished moving.
                WifiSpeedTestView.this.showNeedle();
            }
        });
        iconAnimator.start();
    }

    public void animateSpeedTo(long speed) {
        // Calls made before the intro has finished are dropped.
        if(this.introDone) {
            if(this.speedAnimator != null) {
                // A running tween is cancelled without its listeners, and the new one starts from
                // the currently shown wifiSpeed, so a change of target mid-way does not jump.
                this.speedAnimator.removeAllListeners();
                this.speedAnimator.cancel();
                this.speedAnimator = null;
            }

            this.speedAnimator = ValueAnimator.ofObject(new TypeEvaluator() {
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    // Linear interpolation between longs through float: going from 0 to 1000000,
                    // fraction 0.5 gives 500000.
                    return Long.valueOf((long)((float)((Long)startValue).longValue() + (float)(((Long)endValue).longValue() - ((Long)startValue).longValue()) * fraction));
                }
            }, new Object[]{Long.valueOf(this.wifiSpeed), Long.valueOf(speed)});
            this.speedAnimator.setDuration(300L);
            this.speedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    WifiSpeedTestView.this.wifiSpeed = ((Long)animation.getAnimatedValue()).longValue();
                    // Each frame rebuilds value and unit text from the tweened speed; onDraw reads
                    // wifiSpeed for the needle angle.
                    TransferSpeed speedValue = new TransferSpeed(WifiSpeedTestView.this.wifiSpeed);
                    WifiSpeedTestView.this.valueText = speedValue.value;
                    WifiSpeedTestView.this.unitText = speedValue.unit;
                    WifiSpeedTestView.this.invalidate();
                }
            });
            this.speedAnimator.start();
        }

    }

    public long getWifiSpeed() {
        return this.wifiSpeed;
    }

    public void reset() {
        // Cancelled without listeners so nothing restarts; wifiSpeed, the text and introDone are
        // left as they are.
        if(this.speedAnimator != null) {
            this.speedAnimator.removeAllListeners();
            this.speedAnimator.cancel();
            this.speedAnimator = null;
        }

        this.stopBarAnimations();
        if(this.pulseAnimator != null) {
            this.pulseAnimator.removeAllListeners();
            this.pulseAnimator.cancel();
            this.pulseAnimator = null;
        }

        // Only the pulse ring is hidden; the needle and text keep their alpha.
        this.pulsePaint.setAlpha(0);
        this.invalidate();
    }

    private void stopBarAnimations() {
        // Listeners are removed first because cancel() still calls onAnimationEnd, and the first
        // link's end listener would start a new round.
        for(ValueAnimator barAnimator : this.barAnimators) {
            barAnimator.removeAllListeners();
            barAnimator.cancel();
        }

        // Cancelled animators leave icons at whatever alpha they had reached, so all are set back
        // to opaque.
        for(int i = 0; i < ARC_ICON_IDS.length; ++i) {
            ((Paint)this.iconPaints.get(i)).setAlpha(255);
        }

        this.barAnimators.clear();
        this.invalidate();
    }

    private void showNeedle() {
        ValueAnimator needleAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        needleAnimator.setInterpolator(PathInterpolatorCompat.create(0.0F, 0.4F, 0.2F, 1.0F));
        needleAnimator.setDuration(280L);
        needleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float)animation.getAnimatedValue()).floatValue();
                WifiSpeedTestView.this.valuePaint.setAlpha((int)(255.0F * value));
                WifiSpeedTestView.this.unitPaint.setAlpha((int)(255.0F * value));
                // Value and unit text fade in and rise by up to a tenth of the radius; the caption
                // only reaches alpha 128, half opacity.
                WifiSpeedTestView.this.valueOffsetY = -0.1F * WifiSpeedTestView.this.radius * value;
                WifiSpeedTestView.this.labelPaint.setAlpha((int)(128.0F * value));
                // Needle scale grows from 0.2 to 1 as the animation runs.
                float scale = 0.2F + 0.8F * value;
                WifiSpeedTestView.this.needlePath.reset();
                // Triangle with its base centred on the dial centre and its apex straight up,
                // scale * needleHeight away; onDraw rotates it. With width 400 and needleBaseWidth
                // 24 at full scale, the base runs from x 188 to 212.
                WifiSpeedTestView.this.needlePath.moveTo((float)(WifiSpeedTestView.this.width / 2) - scale * (float)WifiSpeedTestView.this.needleBaseWidth / 2.0F, (float)(WifiSpeedTestView.this.viewHeight / 2));
                WifiSpeedTestView.this.needlePath.lineTo((float)(WifiSpeedTestView.this.width / 2) + scale * (float)WifiSpeedTestView.this.needleBaseWidth / 2.0F, (float)(WifiSpeedTestView.this.viewHeight / 2));
                WifiSpeedTestView.this.needlePath.lineTo((float)(WifiSpeedTestView.this.width / 2), (float)(WifiSpeedTestView.this.viewHeight / 2) - scale * (float)WifiSpeedTestView.this.needleHeight);
                WifiSpeedTestView.this.needlePath.close();
                WifiSpeedTestView.this.needlePaint.setAlpha((int)(value * 255.0F));
                WifiSpeedTestView.this.invalidate();
            }
        });
        needleAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // Speeds are accepted from here on, and the non-looping fade chain begins.
                WifiSpeedTestView.this.introDone = true;
                WifiSpeedTestView.this.startBarAnimation(false);
            }
        });
        needleAnimator.start();
    }

    private void startPulse() {
        // The alpha factor rises to 0.2 and falls back, peaking at alpha 51.
        this.pulseAnimator = ValueAnimator.ofFloat(0.0F, 0.2F, 0.0F);
        this.pulseAnimator.setDuration(1380L);
        this.pulseAnimator.setInterpolator(PathInterpolatorCompat.create(0.0F, 0.4F, 0.2F, 1.0F));
        this.pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                WifiSpeedTestView.this.pulsePaint.setAlpha((int) (((Float)animation.getAnimatedValue()).floatValue() * 255.0F));
                // Ring radius grows with the animated fraction, from 0 to the dial radius.
                WifiSpeedTestView.this.pulseRadius = WifiSpeedTestView.this.radius * animation.getAnimatedFraction();
                WifiSpeedTestView.this.invalidate();
            }
        });
        this.pulseAnimator.start();
    }

    // Converts bytes per second to megabits and maps them onto the dial; each scale section spans 30 degrees.
    private float speedToAngle(long speed) {
        // Example: 393216 bytes/s is 3145728 bits, which is 3 Mb.
        float speedInMb = (float)(8L * speed) / 1024.0F / 1024.0F;
        float angle;
        // Zero or negative speed pins the needle at -120 degrees, the first tick.
        if(speedInMb <= SPEED_LEVELS[0]) {
            angle = -120.0F;
        } else if(speedInMb >= SPEED_LEVELS[SPEED_LEVELS.length - 1]) {
            // At or above the last mark the needle stops at 8 * 30 - 120 = 120 degrees, the last
            // tick.
            angle = (float)(SPEED_LEVELS.length - 1) * 30.0F - 120.0F;
        } else {
            angle = -120.0F;

            for(int i = 0; i < SPEED_LEVELS.length - 1; ++i) {
                // Intervals are half-open and do not overlap, so only one matches. For 3 Mb it is
                // [2, 4) at i = 3: -120 + 90 + (3 - 2) * 30 / 2 = -15 degrees.
                if(speedInMb >= SPEED_LEVELS[i] && speedInMb < SPEED_LEVELS[i + 1]) {
                    float anglePerSection = 30.0F;
                    angle += (float)i * anglePerSection + (speedInMb - SPEED_LEVELS[i]) * anglePerSection / (SPEED_LEVELS[i + 1] - SPEED_LEVELS[i]);
                }
            }
        }

        return angle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = this.getHeight();
        this.width = this.getWidth();
        // With width 400 the dial radius is 170.
        this.radius = (float)(this.width / 2) * 0.85F;
        this.iconHeight = (int)((float)this.viewHeight * 0.37F);
        this.iconWidth = (int)((float)this.width * 0.518F);
        // Bitmaps are rebuilt at the new size in ARC_ICON_IDS order, keeping bitmap i paired with
        // paint i.
        this.iconBitmaps.clear();

        for(int i = 0; i < ARC_ICON_IDS.length; ++i) {
            VectorDrawableCompat drawable = VectorDrawableCompat.create(this.getResources(), ARC_ICON_IDS[i], null);
            Bitmap bitmap = ResourceUtils.drawableToBitmap(drawable, this.iconWidth, this.iconHeight, Bitmap.Config.ARGB_8888);
            this.iconBitmaps.add(bitmap);
        }

        // Needle size is stored here, but the path only uses it when showNeedle runs.
        this.needleHeight = (int)((float)this.viewHeight * 0.32F);
        this.needleBaseWidth = (int)((float)this.width * 0.06F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle((float)(this.width / 2), (float)(this.viewHeight / 2), this.radius, this.backgroundPaint);
        canvas.save();
        // Starting at -150 and turning 30 before each label puts the nine ticks at -120, -90 and
        // so on up to 120 degrees, the same range speedToAngle returns.
        canvas.rotate(-150.0F, (float)(this.width / 2), (float)(this.viewHeight / 2));

        for(String speedLabel : this.speedLabels) {
            canvas.rotate(30.0F, (float)(this.width / 2), (float)(this.viewHeight / 2));
            // Each tick runs inward STROKE_DP from the rim, and its label sits 10 px outside the
            // rim.
            canvas.drawLine((float)(this.width / 2), (float)(this.width / 2) - this.radius, (float)(this.width / 2), (float)(this.width / 2) - this.radius + (float)STROKE_DP, this.tickPaint);
            canvas.drawText(speedLabel, (float)(this.width / 2) - this.scalePaint.measureText(speedLabel) / 2.0F, (float)(this.width / 2) - this.radius - 10.0F, this.scalePaint);
        }

        canvas.restore();

        // Icons 1 to 3 are drawn under the needle with their own fading paints.
        for(int i = 1; i < ARC_ICON_IDS.length; ++i) {
            canvas.drawBitmap(this.iconBitmaps.get(i), (float)((this.width - this.iconWidth) / 2), (float)(this.viewHeight / 2) - (float)this.iconHeight * 0.5F - this.iconOffset, this.iconPaints.get(i));
        }

        float width = this.valuePaint.measureText(this.valueText);
        float unitWidth = this.unitPaint.measureText(this.unitText);
        float valueUnitMarginHorizontal = 4.0F;
        // i is the total width of value, 4 px margin and unit, used to centre them as one run.
        float i = width + unitWidth + valueUnitMarginHorizontal;
        canvas.drawText(this.valueText, (float)(this.width / 2) - i / 2.0F, (float)(this.viewHeight / 2) + 0.72F * this.radius + this.valueOffsetY, this.valuePaint);
        canvas.drawText(this.unitText, (float)(this.width / 2) - i / 2.0F + width + valueUnitMarginHorizontal, (float)(this.viewHeight / 2) + 0.72F * this.radius + this.valueOffsetY, this.unitPaint);
        canvas.drawText(this.labelText, (float)(this.width / 2) - this.labelPaint.measureText(this.labelText) / 2.0F, (float)(this.viewHeight / 2) + 0.83F * this.radius, this.labelPaint);
        canvas.save();
        canvas.save();
        // The needle path is built pointing up, so this rotation alone aims it at the current
        // speed.
        canvas.rotate(this.speedToAngle(this.wifiSpeed), (float)(this.width / 2), (float)(this.viewHeight / 2));
        canvas.drawPath(this.needlePath, this.needlePaint);
        canvas.restore();
        // Icon 0 is drawn after the needle, so it covers the needle's base.
        canvas.drawBitmap(this.iconBitmaps.get(0), (float)((this.width - this.iconWidth) / 2), (float)(this.viewHeight / 2) - (float)this.iconHeight * 0.5F - this.iconOffset, this.iconPaints.get(0));
        canvas.restore();
        // The pulse ring is drawn last, on top of everything.
        canvas.drawCircle((float)(this.width / 2), (float)(this.viewHeight / 2), this.pulseRadius, this.pulsePaint);
    }

    private String formatSpeed(float speed) {
        // Up to three decimals with trailing zeros dropped, so 10 gives 10.
        DecimalFormat decimalFormat = new DecimalFormat("###.###");
        return decimalFormat.format(speed);
    }
}
