/*
 * Draws a star image filled with a solid colored disc. The constructor loads the star bitmap and
 * fill color from styled attributes. onMeasure records the size and circle radius, and onDraw uses
 * them, so drawing relies on a prior measure pass.
 */
package com.bridazo.test.main.alert.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.selrotor.booster.R;
import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;

public class RateAlertStar extends View {

    private float radius = 0;
    private Bitmap starBitmap;
    private int measuredWidth;
    private int measuredHeight;
    private Paint paint;

    public RateAlertStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RateAlertStar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RateAlertStar);
        // Attribute index 0 picks the star drawable, falling back to R.drawable.sm when it is
        // unset.
        starBitmap = ResourceUtils.vectorResToBitmap2(context, a.getResourceId(0, R.drawable.sm));
        paint = new Paint();
        // Attribute index 1 picks the fill color, defaulting to R.color.p2.
        int color = a.getColor(1, getResources().getColor(R.color.p2));
        paint.setColor(color);
        // The circle is only drawn where the star bitmap is opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are taken as given whatever the mode, so wrap_content gets the full available
        // size.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Half the diagonal, so the circle fills the whole star.
        radius = (float) Math.hypot(measuredWidth, measuredHeight) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer makes SRC_ATOP blend against the star alone rather than whatever
        // lies beneath the view.
        int sc = canvas.saveLayer(0, 0, measuredWidth, measuredHeight, null, Canvas.ALL_SAVE_FLAG);
        // The bitmap is drawn unscaled at the origin, so views larger than it leave the rest
        // empty.
        canvas.drawBitmap(starBitmap, 0, 0, null);
        // Integer division truncates the center, so a width of 101 gives x = 50.
        canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, radius, paint);
        canvas.restoreToCount(sc);
    }


}
