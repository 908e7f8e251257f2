package com.bridazo.test.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button that draws attention with a light band sweeping across it. One sweep takes 1.2 s; the
 * repeat count says how many more sweeps follow the first.
 */
public class FlashButton extends AppCompatButton {

    private static final long SWEEP_DURATION = 1200L;

    private final Paint flashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix flashMatrix = new Matrix();
    private int repeatCount;
    private ValueAnimator flashAnimator;
    private float flashProgress = -1f;

    public FlashButton(Context context) {
        super(context);
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies to the next startFlash.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = Math.max(0, repeatCount);
    }

    /**
     * Starts sweeping from the left edge; a sweep already running starts over.
     */
    public void startFlash() {
        stopFlash();
        flashAnimator = ValueAnimator.ofFloat(0f, 1f);
        flashAnimator.setDuration(SWEEP_DURATION);
        flashAnimator.setRepeatCount(repeatCount);
        flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flashProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        flashAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flashProgress = -1f;
                invalidate();
            }
        });
        flashAnimator.start();
    }

    public void stopFlash() {
        if (flashAnimator != null) {
            flashAnimator.cancel();
            flashAnimator = null;
        }
        flashProgress = -1f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFlash();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // White fading in and out across the band's width (a third of the button).
        flashPaint.setShader(new LinearGradient(0f, 0f, w / 3f, 0f,
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (flashProgress < 0f || flashPaint.getShader() == null || width == 0 || height == 0) {
            return;
        }
        // The band is a third of the button wide and travels from fully left of the button to
        // fully right of it.
        float bandWidth = width / 3f;
        float left = -bandWidth + flashProgress * (width + bandWidth);
        flashMatrix.setTranslate(left, 0f);
        flashPaint.getShader().setLocalMatrix(flashMatrix);
        canvas.drawRect(left, 0f, left + bandWidth, height, flashPaint);
    }
}
