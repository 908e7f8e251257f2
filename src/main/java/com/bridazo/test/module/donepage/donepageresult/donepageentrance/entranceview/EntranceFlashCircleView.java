package com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The done page header whose intro flashes a circle out from the centre before the tick appears.
 */
public class EntranceFlashCircleView extends EntranceBaseView {
    private final Paint flash = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tick = MarkPaints.stroke(dp(4));

    public EntranceFlashCircleView(Context context) {
        super(context);
    }

    @Override
    protected void drawMark(Canvas canvas, int size) {
        float radius = size / 2f * progress;
        // The flash fades as it widens.
        flash.setColor(((int) (0x66 * (1f - progress)) << 24) | 0xFFFFFF);
        canvas.drawCircle(size / 2f, size / 2f, radius, flash);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - dp(4), tick);
        MarkPaints.drawTick(canvas, size, progress, tick);
    }
}
