package com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

/**
 * Drawing shared by the entrance styles: the white tick and ring of a finished task.
 */
final class MarkPaints {
    private MarkPaints() {
    }

    static Paint stroke(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(width);
        return paint;
    }

    /** The tick, drawn from its start up to the given fraction of its length. */
    static void drawTick(Canvas canvas, int size, float fraction, Paint paint) {
        Path tick = new Path();
        tick.moveTo(size * 0.28f, size * 0.52f);
        tick.lineTo(size * 0.44f, size * 0.68f);
        tick.lineTo(size * 0.74f, size * 0.36f);
        PathMeasure measure = new PathMeasure(tick, false);
        Path part = new Path();
        measure.getSegment(0, measure.getLength() * Math.max(0f, Math.min(1f, fraction)), part, true);
        canvas.drawPath(part, paint);
    }
}
