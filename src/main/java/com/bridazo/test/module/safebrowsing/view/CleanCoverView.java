/*
 * Plays a striped covering animation: the view is split into five horizontal rows, which are
 * revealed one after another in alternating sweep directions while an overlay color spreads over
 * each finished row. onSizeChanged lays out the rows and builds two row-sized bitmaps.
 * startCleanAnimation chains six ValueAnimators that update clip and shadow rectangles and call
 * invalidate. onDraw paints bitmaps into an offscreen layer, erases CLEAR rectangles and fills
 * overlay rectangles. The rowNActive flags, switched on as each next animator starts, decide which
 * rows get painted, and when the last animator ends the listener is notified and all flags are
 * reset.
 */
package com.bridazo.test.module.safebrowsing.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import android.support.v4.view.animation.PathInterpolatorCompat;
import com.selrotor.booster.R;
import com.selrotor.booster.SafeBrowsingUtils;

public class CleanCoverView extends View {

    /**
     * bitmap1 is drawn into rows 1, 3 and 5, and bitmap2 into rows 2 and 4.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;

    private Paint clipPaint;
    /**
     * Also passed to saveLayer, so its alpha applies to the whole composed layer as well as to the
     * shadow rectangles it fills.
     */
    private Paint overlayPaint;

    private int width;
    private int height;

    /**
     * Source rectangle that covers the whole bitmap, so each drawBitmap scales the full bitmap
     * into the destination row.
     */
    private Rect fullRect;

    private Rect row1Rect;
    private Rect row2Rect;
    private Rect row3Rect;
    private Rect row4Rect;
    private Rect row5Rect;

    /**
     * Each *ClipRect except row5ClipRect is erased with CLEAR after its row's bitmap is drawn.
     * row5ClipRect and the *ShadowRect fields are filled with the overlay color, and the shadows
     * reach SHADOW_HEIGHT pixels below their row. All start empty, so nothing is erased or covered
     * before the animators set them.
     */
    private Rect row1ClipRect;
    private Rect row2LeftClipRect;
    private Rect row3ClipRect;
    private Rect row4LeftClipRect;
    private Rect row4ClipRect;
    private Rect row5ClipRect;
    private Rect row2ShadowRect;
    private Rect row3ShadowRect;
    private Rect row3ShadowRect2;
    private Rect row4ShadowRect;

    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public CleanCoverView(Context context) {
        super(context);
        init();
    }

    public CleanCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CleanCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 230 out of 255 draws the bitmaps at about 90 percent opacity.
        clipPaint.setAlpha(230);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(getResources().getColor(R.color.l8));

        fullRect = new Rect();
        row1Rect = new Rect();
        row2Rect = new Rect();
        row3Rect = new Rect();
        row4Rect = new Rect();
        row5Rect = new Rect();

        row1ClipRect = new Rect();
        row2LeftClipRect = new Rect();
        row3ClipRect = new Rect();
        row4LeftClipRect = new Rect();
        row4ClipRect = new Rect();

        row2ShadowRect = new Rect();
        row3ShadowRect2 = new Rect();
        row3ShadowRect = new Rect();
        row4ShadowRect = new Rect();

        row5ClipRect = new Rect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Rows use integer height / 5, so the last row takes the remainder. With a height of 1003,
        // the first four rows are 200 pixels tall and row 5 spans 800 to 1003.
        row1Rect.set(0, 0, width, height / 5);
        row2Rect.set(0, height / 5, width, height / 5 * 2);
        row3Rect.set(0, height / 5 * 2, width, height / 5 * 3);
        row4Rect.set(0, height / 5 * 3, width, height / 5 * 4);
        row5Rect.set(0, height / 5 * 4, width, height);

        // The bitmaps are built only at the first size; later size changes keep them, and
        // drawBitmap scales them into the new rows.
        if (bitmap1 == null) {
            bitmap1 = SafeBrowsingUtils.drawableToBitmap(getResources().getDrawable(R.drawable.nn), width, height / 5);
        }
        if (bitmap2 == null) {
            bitmap2 = SafeBrowsingUtils.drawableToBitmap(getResources().getDrawable(R.drawable.no), width, height / 5);
        }
        fullRect.set(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
    }

    public void setCleanOverListener(CleanOverListener cleanOverListener) {
        this.cleanOverListener = cleanOverListener;
    }

    /**
     * Each flag enables drawing of the row after its own number: row1Active turns on row 2, up to
     * row4Active, which turns on row 5's bitmap, and row5Active turns on the final overlay of row
     * 5.
     */
    private boolean row1Active;
    private boolean row2Active;
    private boolean row3Active;

    private boolean row4Active;
    private boolean row5Active;

    /**
     * Needs onSizeChanged to have run, because the animator ranges and every rectangle come from
     * width and height; while both are 0, every rectangle is empty. Each animator starts the next
     * from onAnimationEnd, so the stages run strictly in order: 300, 220, 160, 120, a 40 delay
     * plus 100, then 80 ms, about 1020 ms in all.
     */
    public void startCleanAnimation() {
        ValueAnimator row1ClipAnimator = ValueAnimator.ofFloat(0, width);
        ValueAnimator row2ClipAnimator = ValueAnimator.ofFloat(width, 0);
        ValueAnimator row3ClipAnimator = ValueAnimator.ofFloat(0, width);
        ValueAnimator row4ClipAnimator = ValueAnimator.ofFloat(width, 0);
        ValueAnimator row5ClipAnimator = ValueAnimator.ofFloat(0, width);
        ValueAnimator row6ClipAnimator = ValueAnimator.ofFloat(width, 0);

        row1ClipAnimator.setDuration(300);
        row1ClipAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f));
        row1ClipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Everything right of value is erased, so as value goes from 0 to width, row 1's
                // bitmap appears from left to right.
                row1ClipRect.set((int) value, 0, width, height / 5);
                invalidate();
            }
        });

        row1ClipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                row2ClipAnimator.start();
            }
        });

        row1ClipAnimator.start();

        row2ClipAnimator.setDuration(220);
        row2ClipAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f));
        row2ClipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                // The part left of value is erased while value falls from width to 0, so row 2
                // appears from right to left.
                row2LeftClipRect.set(0, height / 5, (int) value, height / 5 * 2);
                // Covers row 1 and the top SHADOW_HEIGHT pixels of row 2 from value to the right
                // edge; at value 0 it spans the full width.
                row2ShadowRect.set((int) value, 0, width, height / 5 + SHADOW_HEIGHT);
                invalidate();
            }
        });

        row2ClipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                row1Active = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                row3ClipAnimator.start();
            }
        });

        row3ClipAnimator.setDuration(160);
        row3ClipAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f));
        row3ClipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                row3ClipRect.set((int) value, height / 5 * 2, width, height / 5 * 3);
                // This shadow grows from the left over row 2, keeping pace with row 3's reveal.
                row3ShadowRect2.set(0, height / 5, (int) value, height / 5 * 2 + SHADOW_HEIGHT);
                invalidate();
            }
        });

        row3ClipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                row2Active = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                row4ClipAnimator.start();
            }
        });

        row4ClipAnimator.setDuration(120);
        row4ClipAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f));
        row4ClipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                row4LeftClipRect.set(0, height / 5 * 3, (int) value, height / 5 * 4);
                // Shadow over row 3 that widens leftward as row 4 is revealed from the right.
                row3ShadowRect.set((int) value, height / 5 * 2, width, height / 5 * 3 + SHADOW_HEIGHT);
                invalidate();
            }
        });

        row4ClipAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                row3Active = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                row5ClipAnimator.start();
            }
        });

        row5ClipAnimator.setDuration(100);
        // Holds a 40 ms pause between the end of row 4's sweep and the start of row 5's.
        row5ClipAnimator.setStartDelay(40);
        row5ClipAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f));
        row5ClipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Erases the part of row 5 right of value, so row 5 is revealed from left to
                // right.
                row4ClipRect.set((int) value, height / 5 * 4, width, height);
                row4ShadowRect.set(0, height / 5 * 3, (int) value, height / 5 * 4 + SHADOW_HEIGHT);
                invalidate();
            }
        });

        row5ClipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                row4Active = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                row6ClipAnimator.start();
            }
        });

        row6ClipAnimator.setDuration(80);
        row6ClipAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f));
        row6ClipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The overlay on row 5 widens from the right edge to the full width; together with
                // the earlier shadows, this covers the whole view.
                row5ClipRect.set((int) value, height / 5 * 4, width, height);
                invalidate();
            }
        });

        row6ClipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                row5Active = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is optional. The flags are cleared after it runs, so the next draw
                // paints only row 1.
                if (cleanOverListener != null) {
                    cleanOverListener.onCleanOver();
                }
                row1Active = false;
                row2Active = false;
                row3Active = false;
                row4Active = false;
                row5Active = false;
            }
        });
    }

    /**
     * How far each shadow extends past the bottom of its row, in raw pixels that are not scaled
     * for density.
     */
    private static final int SHADOW_HEIGHT = 53;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing into an offscreen layer limits CLEAR to pixels drawn in this layer;
        // restoreToCount then composites the layer back using overlayPaint's alpha.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), overlayPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(bitmap1, fullRect, row1Rect, clipPaint);

        // The xfermode goes back to null after every erase; if CLEAR stayed set, the next
        // drawBitmap would erase instead of paint.
        clipPaint.setXfermode(clearMode);
        canvas.drawRect(row1ClipRect, clipPaint);
        clipPaint.setXfermode(null);

        if (row1Active) {
            canvas.drawBitmap(bitmap2, fullRect, row2Rect, clipPaint);
            clipPaint.setXfermode(clearMode);
            canvas.drawRect(row2LeftClipRect, clipPaint);
            clipPaint.setXfermode(null);
            // Each shadow is drawn after its row's bitmap, so it covers that row's top
            // SHADOW_HEIGHT pixels as well as the row above.
            canvas.drawRect(row2ShadowRect, overlayPaint);
        }

        if (row2Active) {
            canvas.drawBitmap(bitmap1, fullRect, row3Rect, clipPaint);
            clipPaint.setXfermode(clearMode);
            canvas.drawRect(row3ClipRect, clipPaint);
            clipPaint.setXfermode(null);
            canvas.drawRect(row3ShadowRect2, overlayPaint);
        }
        if (row3Active) {
            canvas.drawBitmap(bitmap2, fullRect, row4Rect, clipPaint);
            clipPaint.setXfermode(clearMode);
            canvas.drawRect(row4LeftClipRect, clipPaint);
            clipPaint.setXfermode(null);
            canvas.drawRect(row3ShadowRect, overlayPaint);
        }

        if (row4Active) {
            canvas.drawBitmap(bitmap1, fullRect, row5Rect, clipPaint);
            clipPaint.setXfermode(clearMode);
            canvas.drawRect(row4ClipRect, clipPaint);
            clipPaint.setXfermode(null);
            canvas.drawRect(row4ShadowRect, overlayPaint);
        }
        if (row5Active) {
            // This last stage only fills an overlay rectangle; no bitmap is drawn or erased.
            canvas.drawRect(row5ClipRect, overlayPaint);
        }

        canvas.restoreToCount(count);
    }

    /**
     * Called once, when the last animator in the chain ends.
     */
    public interface CleanOverListener {
        void onCleanOver();
    }

    private CleanOverListener cleanOverListener;
}
