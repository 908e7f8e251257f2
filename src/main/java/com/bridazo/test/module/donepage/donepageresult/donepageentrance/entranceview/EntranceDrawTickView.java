package com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The done page header whose intro draws the ring around and then the tick itself.
 */
public class EntranceDrawTickView extends EntranceBaseView {
    private final Paint paint = MarkPaints.stroke(dp(4));
    private final RectF ring = new RectF();

    public EntranceDrawTickView(Context context) {
        super(context);
    }

    @Override
    protected void drawMark(Canvas canvas, int size) {
        float inset = dp(4);
        ring.set(inset, inset, size - inset, size - inset);
        // The ring takes the first 60 % of the intro, the tick the rest.
        canvas.drawArc(ring, -90, 360 * Math.min(1f, progress / 0.6f), false, paint);
        MarkPaints.drawTick(canvas, size, (progress - 0.6f) / 0.4f, paint);
    }
}
