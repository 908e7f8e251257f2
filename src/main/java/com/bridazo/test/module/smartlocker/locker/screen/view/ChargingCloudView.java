/*
 * Draws a ring of cloud bitmaps around its centre that spins, grows and fades as a one-shot
 * charging animation, started as soon as the view is constructed. init builds all the animators
 * and then starts five at once. Alpha runs fade-in, hold and fade-out as a chain through end
 * listeners, scale grows from 5% to full size, and two value animators turn a back ring and a
 * front ring by different amounts. The rotation listeners store their angles in backRotation and
 * frontRotation and call invalidate, and onDraw combines those angles with the sizes cached in
 * onMeasure.
 */
package com.bridazo.test.module.smartlocker.locker.screen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import android.support.v4.view.animation.PathInterpolatorCompat;
import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;

public class ChargingCloudView extends View {
    private Handler handler = new Handler();

    private Paint paint;

    private int viewWidth, viewHeight;
    private int cellWidth, cloudHeight;

    private Bitmap frontCloudBitmap;
    private Bitmap backCloudBitmap;

    private boolean active = true;
    private boolean cancelled = false;

    public ChargingCloudView(Context context) {
        super(context);
        init();
    }

    public ChargingCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChargingCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * setupAnimators must run before the start calls, since the animator fields are null until it
     * assigns them.
     */
    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setupAnimators();
        fadeInAnimator.start();
        scaleXAnimator.start();
        scaleYAnimator.start();
        outerRotateAnimator.start();
        innerRotateAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first measure both sizes are 0, so nothing is drawn.
        if (cellWidth > 0 && cloudHeight > 0) {
            // Each bitmap is made once, at the first draw with a known size, and kept afterwards
            // even if a later measure changes cellWidth or cloudHeight.
            if (frontCloudBitmap == null) {
                frontCloudBitmap = ResourceUtils.drawableToBitmap2(getResources().getDrawable(R.drawable.es)
                        , cellWidth, cloudHeight);
            }
            if (backCloudBitmap == null) {
                backCloudBitmap = ResourceUtils.drawableToBitmap2(getResources().getDrawable(R.drawable.et)
                        , cellWidth, cloudHeight);
            }

            // 基础方位，-60度
            canvas.rotate(-60, getWidth() / 2, getHeight() / 2);
            // 按动画角度旋转
            canvas.rotate(backRotation, getWidth() / 2, getHeight() / 2);
            // Each cloud sits at the right edge, from viewWidth - cellWidth to viewWidth, and is
            // centred vertically; the canvas rotations about the centre carry it round the circle.
            // For a 500 by 500 view a cloud covers x 400 to 500 and y 50 to 450.
            canvas.drawBitmap(backCloudBitmap, viewWidth - cellWidth, viewHeight / 2 - cloudHeight / 2, paint);

            // The five back clouds land at -60, 0, 60, 160 and 200 degrees plus backRotation,
            // leaving a wider gap between the third and fourth.
            canvas.rotate(60, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(backCloudBitmap, viewWidth - cellWidth, viewHeight / 2 - cloudHeight / 2, paint);

            canvas.rotate(60, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(backCloudBitmap, viewWidth - cellWidth, viewHeight / 2 - cloudHeight / 2, paint);

            canvas.rotate(100, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(backCloudBitmap, viewWidth - cellWidth, viewHeight / 2 - cloudHeight / 2, paint);

            canvas.rotate(40, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(backCloudBitmap, viewWidth - cellWidth, viewHeight / 2 - cloudHeight / 2, paint);

            // Undoes the back ring's total turn of backRotation + 200 and turns 105 degrees
            // further, so the front ring starts from -105 degrees whatever backRotation is.
            canvas.rotate(-(backRotation + 305), getWidth() / 2, getHeight() / 2);

            canvas.rotate(frontRotation, getWidth() / 2, getHeight() / 2);

            canvas.drawBitmap(frontCloudBitmap, viewWidth - cellWidth, viewHeight / 2 - cloudHeight / 2, paint);

            // The seven front clouds land at -105, -75, -15, 45, 75, 125 and 145 degrees plus
            // frontRotation.
            canvas.rotate(30, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(frontCloudBitmap, viewWidth - cellWidth, viewHeight / 2 - cloudHeight / 2, paint);

            canvas.rotate(60, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(frontCloudBitmap, viewWidth - cellWidth, viewHeight / 2 - cloudHeight / 2, paint);

            canvas.rotate(60, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(frontCloudBitmap, viewWidth - cellWidth, viewHeight / 2 - cloudHeight / 2, paint);

            canvas.rotate(30, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(frontCloudBitmap, viewWidth - cellWidth, viewHeight / 2 - cloudHeight / 2, paint);

            canvas.rotate(50, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(frontCloudBitmap, viewWidth - cellWidth, viewHeight / 2 - cloudHeight / 2, paint);

            canvas.rotate(20, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(frontCloudBitmap, viewWidth - cellWidth, viewHeight / 2 - cloudHeight / 2, paint);
        }
    }

    /**
     * The two ValueAnimators drive the ring angles through update listeners; the five
     * ObjectAnimators animate this view's own alpha, scaleX and scaleY properties.
     */
    private ValueAnimator outerRotateAnimator;
    private ValueAnimator innerRotateAnimator;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator holdAnimator;
    private ObjectAnimator fadeOutAnimator;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Integer division truncates at each step: a height of 103 gives 103 / 5 = 20, and 20 × 4
        // = 80 rather than 82.4.
        cellWidth = viewWidth / 5;
        cloudHeight = viewHeight / 5 * 4;
    }

    /**
     * Both angles start at 0; the rotation animators' update listeners write them, and onDraw
     * reads them.
     */
    private float backRotation;
    private float frontRotation;

    private void setupAnimators() {
        fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        fadeInAnimator.setInterpolator(PathInterpolatorCompat.create(0.17f, 0, 0.2f, 1));
        fadeInAnimator.setDuration(720);
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once cancelled is true, the chain stops here instead of starting the hold phase.
                if (cancelled) return;
                holdAnimator.start();
            }
        });

        // Animating alpha from 1 to 1 changes nothing visible and only delays the fade-out by 1240
        // ms. The alpha phases therefore last 720 + 1240 + 1240 = 3200 ms in total, the same as
        // the rotations.
        holdAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 1f);
        holdAnimator.setDuration(1240);
        holdAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                fadeOutAnimator.start();
            }
        });

        fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.setDuration(1240);

        // The scale finishes at 2360 ms, which is 400 ms into the fade-out that begins at 1960 ms.
        scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0.05f, 1.0f);
        scaleXAnimator.setInterpolator(PathInterpolatorCompat.create(0.17f, 0f, 0.2f, 1f));
        scaleXAnimator.setDuration(2360);

        scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 0.05f, 1.0f);
        scaleYAnimator.setInterpolator(PathInterpolatorCompat.create(0.17f, 0f, 0.2f, 1f));
        scaleYAnimator.setDuration(2360);

        backRotation = 0f;
        // The back ring turns 200 degrees over 3200 ms while the front ring below turns only 60,
        // so the two layers drift against each other; the cubic curves set how each turn eases.
        outerRotateAnimator = ValueAnimator.ofFloat(0f, 200f);
        outerRotateAnimator.setDuration(3200);
        outerRotateAnimator.setInterpolator(PathInterpolatorCompat.create(0.07f, 0, 0.29f, 0.39f));
        outerRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                backRotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        frontRotation = 0f;
        innerRotateAnimator = ValueAnimator.ofFloat(0f, 60f);
        innerRotateAnimator.setDuration(3200);
        innerRotateAnimator.setInterpolator(PathInterpolatorCompat.create(0.07f, 0, 0.32f, 0.54f));
        innerRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                frontRotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }
}
