/*
 * Draws a fixed 40dp icon made of three layers: two faint arcs on opposite sides of a ring, a
 * filled centre disc, and a tinted bitmap from a vector resource centred in the box.
 * startAnimation grows both arcs to 120 degrees and then spins them forever. playColorPulse shifts
 * the bitmap tint to a given colour while scaling the view up and back, reveals the disc, and
 * stops the spin when it ends. The animators only write the shared fields sweepAngle, startAngle,
 * radius and bitmapPaint, and onDraw paints whatever values they last set.
 */
package com.bridazo.test.module.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.selrotor.booster.EaseInterpolator;
import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;

public class FlashScaleIconView extends View{

    private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix matrix = new Matrix();

    private Bitmap flashBitmap;

    private RectF arcRect = new RectF();
    private ValueAnimator rotateAnimator;

    private float sweepAngle;
    /**
     * Drawing uses this fixed 40dp box, not the measured size, to centre the bitmap, bound the
     * arcs and place the disc centre.
     */
    private int viewWidth = ResourceUtils.dpToPx(40);
    private int viewHeight = ResourceUtils.dpToPx(40);
    private float startAngle = -90;
    /**
     * Stays 0, so the centre disc is invisible, until the scale animation in playColorPulse starts
     * and sets it to half the view width.
     */
    private float radius;

    public FlashScaleIconView(Context context) {
        super(context);
    }

    public FlashScaleIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Index 0 of the flash styleable is read as the vector resource id for the icon.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.flash);
        final int flashRes = a.getResourceId(0, -1);
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), flashRes, null);
        flashBitmap = ResourceUtils.drawableToBitmap2(drawable);
        // The attribute array is recycled once the id has been read, and it must not be used after
        // this.
        a.recycle();

        float strokeWidth = ResourceUtils.dipToPxFloat(1.2f);
        // Integer division centres the bitmap: with a 120px box and a 60px bitmap, the translation
        // is (120-60)/2 = 30 on each axis.
        matrix.setTranslate((viewWidth - flashBitmap.getWidth())/2, (viewHeight - flashBitmap.getHeight())/2);
        // The stroke straddles its path, so insetting by the whole stroke width keeps the
        // round-capped arcs inside the view bounds.
        arcRect.set(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth);

        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(getResources().getColor(R.color.qm));
        // 255/5 is integer 51, so the arcs draw at about one fifth opacity.
        arcPaint.setAlpha(255/5);

        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setStrokeCap(Paint.Cap.ROUND);
        centerPaint.setColor(getResources().getColor(R.color.qm));

        // SRC_IN keeps the bitmap's alpha shape and replaces its colours with the tint, so the
        // icon shows as a solid silhouette.
        bitmapPaint.setColorFilter(new PorterDuffColorFilter(
                getResources().getColor(R.color.qm),
                PorterDuff.Mode.SRC_IN));
    }

    public FlashScaleIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Swaps the icon at run time and recentres it with the same matrix formula. It does not
     * invalidate, so the new bitmap appears on the next redraw.
     */
    public void setFlashSrc(int flashRes) {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), flashRes, null);
        flashBitmap = ResourceUtils.drawableToBitmap2(drawable);
        matrix.setTranslate((viewWidth - flashBitmap.getWidth())/2, (viewHeight - flashBitmap.getHeight())/2);
    }

    public void startAnimation() {
        // Each arc grows from 0 to 120 degrees over 600ms after a 200ms delay, and the two arcs
        // together cover 240 of the ring's 360 degrees.
        ValueAnimator animator = ValueAnimator.ofFloat(0 , 120);
        animator.setDuration(600).setInterpolator(new LinearInterpolator());
        animator.setStartDelay(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();

        // Starts at 800ms, just as the sweep finishes, and turns the arcs 180 degrees per 600ms
        // cycle. The two arcs sit 180 degrees apart, so each restart looks continuous.
        rotateAnimator = ValueAnimator.ofFloat(0 , 180);
        rotateAnimator.setDuration(600).setInterpolator(new LinearInterpolator());
        rotateAnimator.setStartDelay(800);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // An offset of -90 puts the first arc's start at the top, since canvas angles
                // begin at 3 o'clock and run clockwise.
                startAngle = -90 + (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rotateAnimator.start();
    }

    public void playColorPulse(int targetColor) {
        // The tint runs from the ir colour to targetColor. Each step builds a fresh filter for
        // bitmapPaint, which the next draw picks up.
        ValueAnimator colorSwitchAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                getResources().getColor(R.color.ir), targetColor);
        colorSwitchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                bitmapPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        });

        // Scale peaks at 1.2 halfway and returns to 1.0 through the view's scale properties, so
        // the whole view, arcs included, grows and shrinks.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.2f, 1.0f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Setting the radius here reveals the filled centre disc at half the view width as
                // the pulse begins. Integer division drops any odd pixel.
                radius = getWidth()/2;
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // The 600ms duration and the easing set here apply to both the colour and the scale
        // animators.
        animatorSet.setDuration(600).setInterpolator(new EaseInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending the pulse halts the endless rotation, and startAngle keeps its last
                // value, so the arcs stay where they were.
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                }
            }
        });
        animatorSet.playTogether(colorSwitchAnimator, scaleAnimator);
        animatorSet.start();
    }

    /**
     * Cancels only the rotation, because the sweep animator is not kept in a field.
     */
    public void stopAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);
        // The second arc is the first one turned by 180 degrees, which gives two opposite segments
        // of equal length.
        canvas.drawArc(arcRect, 180 + startAngle, sweepAngle, false, arcPaint);
        canvas.drawCircle(viewWidth/2, viewHeight/2, radius, centerPaint);
        // The bitmap is drawn last so the tinted icon sits on top of the disc and the arcs.
        canvas.drawBitmap(flashBitmap, matrix, bitmapPaint);
    }
}
