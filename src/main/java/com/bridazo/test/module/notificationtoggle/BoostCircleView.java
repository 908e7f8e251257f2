/*
 * Draws a circular gauge in which a translucent pie wedge and an opaque arc sweep clockwise from
 * the top in proportion to a percentage, over a faint full ring. setPercent turns the percentage
 * into an angle and recolors all three paints by threshold band. onMeasure sizes the view and
 * recomputes the oval that onDraw uses, so the bounds are valid only after a measure pass.
 */
package com.bridazo.test.module.notificationtoggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selrotor.booster.R;
import com.selrotor.booster.RemoteConfig;
import com.selrotor.booster.ThemeUtils;
import com.selrotor.booster.AppContext2;
import android.support.v4.content.ContextCompat;

public class BoostCircleView extends View {

    /**
     * Read once through RemoteConfig when the class loads, so later config changes never reach
     * this class; setPercent compares against them with strict greater-than.
     */
    private static final int SAFE_PERCENT = RemoteConfig.getInt(50, new String[]{"Application", "Modules", "MemoryBoost", "SafePercent"});
    private static final int DANGER_PERCENT = RemoteConfig.getInt(60, new String[]{"Application", "Modules", "MemoryBoost", "DangerPercent"});

    private RectF arcBounds = new RectF();

    /**
     * onDraw uses these in order: fillPaint for the translucent wedge, strokePaint for the faint
     * full ring, and positivePaint for the progress arc.
     */
    private Paint strokePaint;
    private Paint positivePaint;
    private Paint fillPaint;

    private float strokeWidth;
    private int padding;

    private float sweepAngle;
    private int widthPx;
    private int heightPx;

    public BoostCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BoostCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.oj);
        // The padding is a tenth of the om dimension, rounded; e.g. 100 px gives 10 px.
        padding = Math.round(getResources().getDimension(R.dimen.om) * 0.1f);
        widthPx = context.getResources().getDimensionPixelSize(R.dimen.om);
        heightPx = context.getResources().getDimensionPixelSize(R.dimen.ol);

        sweepAngle = 0f;
        arcBounds = new RectF();

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        // These starting colors apply only until the first setPercent call replaces them.
        strokePaint.setColor(0xff687074);
        strokePaint.setAntiAlias(true);

        positivePaint = new Paint();
        positivePaint.setStyle(Paint.Style.STROKE);
        positivePaint.setStrokeWidth(strokeWidth);
        positivePaint.setColor(0xff733c3c);
        positivePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(0);
        fillPaint.setColor(0xff733c3c);
        // (int) (0.2f * 255) truncates to 51.
        fillPaint.setAlpha((int) (0.2f * 255));
        fillPaint.setAntiAlias(true);
    }

    public int getPositiveColor() {
        return positivePaint.getColor();
    }

    /**
     * Maps 0–100 onto 0–360 degrees, e.g. 75 gives 270; values outside that range are not clamped.
     */
    public void setPercent(int percent) {
        sweepAngle = percent / 100f * 360f;

        // If the thresholds come out as 60 and 50, then 61 and above take color l5, 51 to 60 take
        // l6, and 50 or below take the theme color.
        if (percent > DANGER_PERCENT) {
            int color = ContextCompat.getColor(AppContext2.getContext(), R.color.l5);
            positivePaint.setColor(color);
            fillPaint.setColor(color);
            strokePaint.setColor(color);
        } else if (percent > SAFE_PERCENT) {
            int color = ContextCompat.getColor(AppContext2.getContext(), R.color.l6);
            positivePaint.setColor(color);
            fillPaint.setColor(color);
            strokePaint.setColor(color);
        } else {
            int color = ThemeUtils.getThemeColor();
            positivePaint.setColor(color);
            fillPaint.setColor(color);
            strokePaint.setColor(color);
        }
        // setColor also replaces the alpha, so the fill and the ring are made translucent again
        // after every recolor; positivePaint keeps whatever alpha the color has.
        fillPaint.setAlpha((int) (0.2f * 255));
        strokePaint.setAlpha((int) (0.2f * 255));
        invalidate();
    }

    /**
     * The first argument is the measured width and the second the height. Each side is inset by
     * padding plus half the stroke, because a stroke is centered on its path and would otherwise
     * be clipped at the view edge; e.g. width 100, padding 10 and stroke 8 give 14 to 86.
     */
    private void updateArcBounds(float left, float right) {
        float halfStroke = strokeWidth / 2;
        arcBounds.set(
                padding + halfStroke,
                padding + halfStroke,
                left - padding - halfStroke,
                right - padding - halfStroke);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize uses the dimension resources only when the spec is UNSPECIFIED; otherwise
        // the parent's spec size wins.
        int w = getDefaultSize(widthPx, widthMeasureSpec);
        int h = getDefaultSize(heightPx, heightMeasureSpec);
        updateArcBounds(w, h);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All three arcs start at -90 degrees (12 o'clock) and sweep clockwise. The wedge uses
        // useCenter, so it forms a pie slice, and the open progress arc is drawn last, on top.
        canvas.drawArc(arcBounds, -90, sweepAngle, true, fillPaint);
        canvas.drawArc(arcBounds, 0, 360, true, strokePaint);
        canvas.drawArc(arcBounds, -90, sweepAngle, false, positivePaint);
    }
}
