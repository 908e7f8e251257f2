/*
 * A horizontal bar that fills from the left as a scan progresses, with a centred caption. progress
 * holds a fraction from 0 to 1 of the width. setProgressPercent animates it toward the given value
 * divided by maxProgress, and setCurProgress lets it only grow. animateProgressColor fades
 * progressColor toward R.color.oa, and onDraw paints the background, fill and caption from these
 * fields on every frame.
 */
package com.bridazo.test.module.security.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.selrotor.booster.AdConfigFactory;
import android.support.v4.content.ContextCompat;
import com.selrotor.booster.ResourceUtils;
import com.selrotor.booster.R;

public class EasySecurityScanProgressView extends View {
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private int progressColor;
    private String desString;

    /**
     * Fraction of the width, from 0 to 1 in normal use.
     */
    private float progress = 0;
    /**
     * Divisor for setProgressPercent. With the default of 100, passing 40 fills 40% of the width.
     */
    private int maxProgress = 100;

    public EasySecurityScanProgressView(Context context) {
        super(context);
        initPaints();
    }

    public EasySecurityScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public EasySecurityScanProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

        progressPaint.setColor(progressColor);
        // On a 300 px view with progress 0.4, the fill covers x = 0 to 120.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), progressPaint);


        progressPaint.setColor(getResources().getColor(R.color.q7));
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), progressPaint);

        if (desString != null) {
            float textWidth = textPaint.measureText(desString);
            // The baseline sits at half the height plus the descent, and CENTER text alignment
            // makes x the middle of the text.
            int dy = (int) (getHeight() / 2 + textPaint.descent());
            canvas.drawText(desString, getWidth() / 2, dy, textPaint);
        }

    }


    public void setProgressPercent(float finalProgress) {
        // Starts from the current fraction, so a call made mid-animation continues from where the
        // bar is; two animators can then run at once.
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(progress, finalProgress / maxProgress);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setCurProgress(value);
            }
        });
        progressAnimator.setDuration(800)
                .setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    private void setCurProgress(float value) {
        // Keeps the larger value, so the bar never shrinks: animating to a smaller percent leaves
        // it where it is.
        this.progress = value > progress ? value : progress;
        invalidate();
    }

    public void setDesString(String desString) {
        this.desString = desString;
        invalidate();
    }

    /**
     * Assigns the raw value as the fraction, without dividing by maxProgress, and does not redraw;
     * the value shows on the next draw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void animateProgressColor() {
        // Starts from the current color, so a fade started mid-fade continues from the blended
        // color.
        final int startColor = progressColor;
        final int endColor = ContextCompat.getColor(getContext(), R.color.oa);
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.setDuration(400);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                // ArgbEvaluator blends each channel separately; at 0.5 the color is halfway
                // between the start and end colors.
                progressColor = (Integer) evaluator.evaluate((Float) animator.getAnimatedValue(), startColor, endColor);
                invalidate();
            }
        });
        valueAnimator.start();
    }

    private void initPaints() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(getResources().getColor(R.color.ci));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(getResources().getColor(R.color.oa));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(getResources().getColor(R.color.qg));
        textPaint.setTextSize(ResourceUtils.spToPx(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The first fill color depends on the current security level from AdConfigFactory.
        progressColor = AdConfigFactory.getSecurityColor(AdConfigFactory.getSecurityLevel(), getContext());
    }
}
