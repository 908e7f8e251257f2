// Stand-in for the superapps view library's ClickEffectLayout (com.superapps.view), which no
// reachable registry serves: a frame that tints itself while pressed, with rounded corners.
package com.superapps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content is clipped to rounded corners and covered by the effect colour
 * while the layout is pressed.
 */
public class ClickEffectLayout extends FrameLayout {
    private final Paint effectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Path clipPath = new Path();
    private float cornerRadius;

    public ClickEffectLayout(Context context) {
        super(context);
    }

    public ClickEffectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickEffectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundCorner(int radiusPx) {
        cornerRadius = radiusPx;
        invalidate();
    }

    /** Until a colour is set the press shows nothing, as the paint starts fully transparent. */
    public void setEffectColor(@ColorRes int colorRes) {
        effectPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The overlay depends on the pressed state, so a state change must redraw it.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        int saveCount = canvas.save();
        if (cornerRadius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
        if (isPressed()) {
            canvas.drawRect(bounds, effectPaint);
        }
        canvas.restoreToCount(saveCount);
    }
}
