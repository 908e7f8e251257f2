package com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The done page header whose intro bursts short lines out from around the tick, like a firework.
 */
public class EntranceLineFireworkView extends EntranceBaseView {
    private static final int RAYS = 12;

    private final Paint ray = MarkPaints.stroke(dp(2));
    private final Paint tick = MarkPaints.stroke(dp(4));

    public EntranceLineFireworkView(Context context) {
        super(context);
    }

    @Override
    protected void drawMark(Canvas canvas, int size) {
        float c = size / 2f;
        float inner = size * 0.3f + size * 0.15f * progress;
        float outer = inner + size * 0.12f * (1f - progress);
        for (int i = 0; i < RAYS; i++) {
            double angle = 2 * Math.PI * i / RAYS;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(c + inner * cos, c + inner * sin, c + outer * cos, c + outer * sin, ray);
        }
        MarkPaints.drawTick(canvas, size, progress * 1.5f, tick);
    }
}
