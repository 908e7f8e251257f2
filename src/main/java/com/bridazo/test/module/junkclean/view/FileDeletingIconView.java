/*
 * Draws a theme-coloured disc with a white spinner arc that later gives way to a stroked check
 * mark drawn progressively along its two segments. startArcAnimation chains growth, rotation and
 * shrink of the arc through animator listeners, then calls startPathAnimation. That method sets
 * deleting, which switches onDraw from the arc to the path and notifies OnDeleteStartListener when
 * the stroke starts. onSizeChanged must run first, because it fixes the check-mark points and
 * segment lengths that the path animation interpolates along.
 */
package com.bridazo.test.module.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.selrotor.booster.ResourceUtils;
import com.selrotor.booster.ThemeUtils;
import android.support.v4.view.animation.PathInterpolatorCompat;

public class FileDeletingIconView extends View {

    private int size;

    public FileDeletingIconView(Context context) {
        super(context);
        initPaints();
    }

    public FileDeletingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FileDeletingIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private Paint arcPaint, fillPaint, pathPaint;
    private RectF arcBounds;
    private OnDeleteStartListener listener;

    private Path path = new Path();
    /**
     * These are the three vertices of the check mark: start, bend, and end of the long stroke.
     */
    private Point startPoint = new Point(),
            cornerPoint = new Point(),
            endPointPos = new Point();

    /**
     * Segment lengths in pixels, used to turn an animated fraction of the total length into a
     * point on one segment.
     */
    private float firstSegmentLength, secondSegmentLength;
    private float totalLength, startAngle = -90, sweepAngle = 0;

    private boolean deleting;

    private void initPaints() {
        arcBounds = new RectF();

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(ResourceUtils.dipToPxFloat(3f));
        arcPaint.setColor(Color.WHITE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(ThemeUtils.getThemeColor());
        fillPaint.setStyle(Paint.Style.FILL);

        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(ResourceUtils.dipToPxFloat(3f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The disc uses integer halves of size. For example, a size of 101 gives centre (50, 50)
        // and radius 50.
        canvas.drawCircle(size / 2, size / 2, size / 2, fillPaint);
        if (deleting) {
            canvas.drawPath(path, pathPaint);
        } else {
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        size = Math.min(w, h);
        // The arc sits size/8 inside each edge using integer division. For example, a size of 80
        // gives bounds (10, 10, 70, 70).
        arcBounds.set(size / 8, size / 8, size / 8 * 7, size / 8 * 7);

        int radius = Math.min(w, h) / 2;

        // The points are integer fractions of the radius. For example, radius 30 gives start (17,
        // 28), corner (29, 40) and end (47, 20). The first segment is then about 16.97 px, the
        // second about 26.91 px, and the total about 43.88 px.
        startPoint.set(17 * radius / 30, 28 * radius / 30);
        cornerPoint.set(29 * radius / 30, 40 * radius / 30);
        endPointPos.set(47 * radius / 30, 20 * radius / 30);

        firstSegmentLength = (float) Math.sqrt(Math.pow(startPoint.x - cornerPoint.x, 2) + Math.pow(startPoint.y - cornerPoint.y, 2));
        secondSegmentLength = (float) Math.sqrt(Math.pow(endPointPos.x - cornerPoint.x, 2) + Math.pow(endPointPos.y - cornerPoint.y, 2));
        totalLength = firstSegmentLength + secondSegmentLength;
    }

    public void startArcAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 0.46f);
        animator.setDuration(200);
        animator.setInterpolator(PathInterpolatorCompat.create(0, 0, 0.2f, 1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The negative sweep draws the arc counter-clockwise, reaching -0.46 * 360 =
                // -165.6 degrees after 200 ms.
                sweepAngle = -360 * value;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1439f);
                animator.setDuration(800);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        // Over 800 ms linear time, the start angle moves back by 1439 degrees,
                        // just under four counter-clockwise turns, while the arc keeps its length.
                        startAngle = -90 - value;
                        invalidate();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        ValueAnimator animator = ValueAnimator.ofFloat(0.46f, 0f);
                        animator.setDuration(200);
                        animator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 1f, 1f));
                        // The shrink starts 600 ms into the 800 ms rotation and lasts 200 ms, so
                        // the arc reaches zero length as the rotation ends. Its end then starts
                        // the check mark.
                        animator.setStartDelay(600);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                sweepAngle = -360 * value;
                                invalidate();
                            }
                        });
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                startPathAnimation();
                            }
                        });
                        animator.start();
                    }
                });
                animator.start();
            }
        });
        animator.start();
    }

    public void startPathAnimation() {
        // The flag switches onDraw from the arc to the path before the first path frame is drawn.
        deleting = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(240);
        animator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // lengthPercent is a distance in pixels along the check mark, not a percentage.
                // With radius 30, value 0.5 gives about 21.94 px.
                float lengthPercent = totalLength * value;

                if (value <= 1f) {
                    // The path is rebuilt from the start point on each update rather than appended
                    // to, so each frame draws only the current partial stroke.
                    path.reset();
                    path.moveTo(startPoint.x, startPoint.y);
                }

                if (lengthPercent > firstSegmentLength) {
                    path.moveTo(startPoint.x, startPoint.y);
                    path.lineTo(cornerPoint.x, cornerPoint.y);
                    // Past the bend, the full first segment is drawn and the second is extended in
                    // proportion. For example, at 21.94 px, (21.94 - 16.97) / 26.91 is about 0.18,
                    // giving a tip near (32.3, 36.3).
                    path.lineTo(cornerPoint.x + (endPointPos.x - cornerPoint.x) * (lengthPercent - firstSegmentLength) / secondSegmentLength,
                            cornerPoint.y + (endPointPos.y - cornerPoint.y) * (lengthPercent - firstSegmentLength) / secondSegmentLength);
                } else {
                    // Before the bend, only part of the first segment is drawn, in proportion to
                    // lengthPercent / firstSegmentLength.
                    path.lineTo(startPoint.x + (cornerPoint.x - startPoint.x) * lengthPercent / firstSegmentLength,
                            startPoint.y + (cornerPoint.y - startPoint.y) * lengthPercent / firstSegmentLength);
                }

                invalidate();
            }
        });
        animator.setStartDelay(40);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onDeleteStarted();
                }
            }
        });
        animator.start();
    }

    public void setListener(OnDeleteStartListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteStartListener {
        void onDeleteStarted();
    }
}
