/*
 * Draws a button label over a ripple circle that pulses while the whole view bobs up and down.
 * startRipple builds one AnimatorSet that runs a translationY bounce and a 0-to-1 ValueAnimator
 * together, 1000 ms per cycle. The ValueAnimator's listener writes rippleRadius and invalidates.
 * onSizeChanged supplies the rounded clip path and the largest radius, and onDraw clips to that
 * path and paints the circle only while the set runs. setRepeatCount only affects the next
 * animation built, so it must be called before startRipple.
 */
package com.bridazo.test.module.notificationcenter.homepage.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;

public class WaterRippleAnimatedButton extends AppCompatButton {
  private static final float cornerRadius = ResourceUtils.dpToPx(4);
  /**
   * Eight values, an x and a y radius for each of the four corners, in the layout
   * Path.addRoundRect expects.
   */
  private static final float[] cornerRadii =
      new float[] {
        cornerRadius,
        cornerRadius,
        cornerRadius,
        cornerRadius,
        cornerRadius,
        cornerRadius,
        cornerRadius,
        cornerRadius,
      };

  private Path clipPath;
  private RectF bounds;
  private Paint textPaint;
  private Paint.FontMetrics fontMetrics;
  /**
   * Written by the animator's update listener and read by onDraw on each frame.
   */
  private float rippleRadius;
  /**
   * Stays 0 until onSizeChanged sees a non-zero size, and while it is 0 the ripple never grows.
   */
  private float rippleMaxRadius;
  private AnimatorSet rippleAnimator;
  /**
   * Passed to both animators; the default -1 equals ValueAnimator.INFINITE, so the cycle repeats
   * until stopRipple.
   */
  private int repeatCount;

  public WaterRippleAnimatedButton(Context context) {
    super(context);
    repeatCount = -1;
    clipPath = new Path();
    initPaint();
  }

  public WaterRippleAnimatedButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    repeatCount = -1;
    clipPath = new Path();
    initPaint();
  }

  public WaterRippleAnimatedButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    repeatCount = -1;
    clipPath = new Path();
    initPaint();
  }

  private void initPaint() {
    rippleRadius = 0f;
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(ResourceUtils.spToPx(18.0f));
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.CENTER);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    } else {
      textPaint.setTypeface(Typeface.SANS_SERIF);
    }
    // Cached once, which stays valid because the text size and typeface are never changed
    // afterwards.
    fontMetrics = textPaint.getFontMetrics();
    bounds = new RectF(0, 0, 0, 0);
  }

  public void startRipple() {
    // A call while the set is started does nothing; after stopRipple cancels it, a new set is
    // built with the current repeatCount.
    if (null == rippleAnimator || !rippleAnimator.isStarted()) {
      ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
      valueAnimator.addUpdateListener(
          new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
              // The ripple grows over the first 40% of each cycle and vanishes near its end.
              if (valueAnimator.getAnimatedFraction() < .4f) {
                // Radius scales so it reaches the maximum at fraction 0.4: at 0.2 it is 0.2 × 2.5
                // = half of rippleMaxRadius. Between 0.4 and 0.9 it keeps its last value.
                rippleRadius = rippleMaxRadius * valueAnimator.getAnimatedFraction() * 2.5f;
              }

              // From fraction 0.9 the circle is hidden, which is the last 100 ms of each 1000 ms
              // cycle.
              if (rippleRadius > 0 && valueAnimator.getAnimatedFraction() >= .9f) {
                rippleRadius = 0;
              }

              invalidate();
            }
          });
      valueAnimator.setRepeatCount(repeatCount);
      valueAnimator.setRepeatMode(ValueAnimator.RESTART);
      valueAnimator.setInterpolator(new LinearInterpolator());
      ObjectAnimator objectAnimLR =
          ObjectAnimator.ofPropertyValuesHolder(
              this,
              PropertyValuesHolder.ofFloat(
                  "translationY",
                  0f,
                  -1 * (int) getResources().getDimension(R.dimen.c5),
                  0f));
      objectAnimLR.setInterpolator(new LinearInterpolator());
      objectAnimLR.setRepeatCount(repeatCount);
      objectAnimLR.setRepeatMode(ValueAnimator.RESTART);
      rippleAnimator = new AnimatorSet();
      rippleAnimator.playTogether(objectAnimLR, valueAnimator);
      // The set's duration overrides each child's, so the bounce and the ripple share one 1000 ms
      // cycle and stay in step.
      rippleAnimator.setDuration(1000);
      rippleAnimator.start();
    }
  }

  public void setRepeatCount(int repeatCount) {
    this.repeatCount = repeatCount;
  }

  public void stopRipple() {
    if (null != rippleAnimator) {
      rippleAnimator.cancel();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (w > 0 && h > 0) {
      bounds.set(0, 0, w, h);
      clipPath.reset();
      clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
      // Integer halves, e.g. w=201, h=100 gives 100+50=150, which is at least the half-diagonal,
      // so the circle can cover the corners.
      rippleMaxRadius = w / 2 + h / 2;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (null != rippleAnimator && rippleAnimator.isRunning()) {
      // The clip is not restored, so the label drawn below is also limited to the rounded
      // rectangle.
      canvas.clipPath(clipPath);
      textPaint.setColor(getResources().getColor(R.color.ke));
      canvas.drawCircle(getWidth() / 2, getHeight() / 2, rippleRadius, textPaint);
    }
    textPaint.setColor(Color.WHITE);
    // Centers the text vertically: e.g. height 100, top -20, bottom 5 gives 50+10-2.5 = 57.5,
    // truncated to 57.
    int baseline =
        (int) (getHeight() / 2 - fontMetrics.top / 2 - fontMetrics.bottom / 2);
    // super.onDraw is not called, so the button's own text is not drawn; only the platform OK
    // string appears.
    canvas.drawText(
        ResourceUtils.getStringRes(android.R.string.ok),
        getWidth() / 2,
        baseline,
        textPaint);
  }
}
