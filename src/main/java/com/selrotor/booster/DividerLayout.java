/*
 * A LinearLayout with density-scaled padding that paints one-dp solid lines along any chosen
 * subset of its four edges. setEdgeMask picks the edges with a bitmask and setBorderColor sets the
 * paint, and onDraw reads both on every draw.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class DividerLayout extends LinearLayout {
    /**
     * Edge bits combine with OR, for example TOP_EDGE | BOTTOM_EDGE gives 0x5 and draws only the
     * top and bottom lines.
     */
    private static final int NO_EDGE = 0x0;
    private static final int TOP_EDGE = 0x1;
    private static final int RIGHT_EDGE = 0x2;
    private static final int BOTTOM_EDGE = 0x4;
    private static final int LEFT_EDGE = 0x8;
    private final float unitScale = 1;
    private final Paint borderPaint;
    private int showEdgeMask = NO_EDGE;

    public DividerLayout(Context context) {
        super(context);
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        // Five dp of padding on each side, so a density of 2.0 gives 10 px.
        int padding = Math.round(5 * m.density);
        this.setPadding(padding, padding, padding, padding);
        setBaselineAligned(false);
        // A layout skips onDraw unless told otherwise, and onDraw draws the edges.
        setWillNotDraw(false);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.FILL);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Resources r = getContext().getResources();
        DisplayMetrics m = r.getDisplayMetrics();
        // Stroke width is one dp, so a density of 3.0 gives a 3 px line.
        float strokeWidthInPx = unitScale * m.density;

        if ((showEdgeMask & TOP_EDGE) > 0) {
            canvas.drawRect(0, 0, canvas.getWidth(), strokeWidthInPx, borderPaint);
        }
        if ((showEdgeMask & RIGHT_EDGE) > 0) {
            // Each rectangle lies inside the canvas bounds, so lines sit over the padding area.
            canvas.drawRect(canvas.getWidth() - strokeWidthInPx, 0, canvas.getWidth(), canvas.getHeight(), borderPaint);
        }
        if ((showEdgeMask & BOTTOM_EDGE) > 0) {
            canvas.drawRect(0, canvas.getHeight() - strokeWidthInPx, canvas.getWidth(), canvas.getHeight(), borderPaint);
        }
        if ((showEdgeMask & LEFT_EDGE) > 0) {
            canvas.drawRect(0, 0, strokeWidthInPx, canvas.getHeight(), borderPaint);
        }
    }

    /**
     * This does not call invalidate, so a new mask shows only on the next redraw, unlike
     * setBorderColor.
     */
    public void setEdgeMask(int mask) {
        showEdgeMask = mask;
    }
}
