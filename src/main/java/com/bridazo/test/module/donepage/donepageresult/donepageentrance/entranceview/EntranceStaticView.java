package com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The done page header without an intro: the finished tick in its ring, shown at once.
 */
public class EntranceStaticView extends EntranceBaseView {
    private final Paint paint = MarkPaints.stroke(dp(4));

    public EntranceStaticView(Context context) {
        super(context);
    }

    @Override
    protected boolean hasIntro() {
        return false;
    }

    @Override
    protected void drawMark(Canvas canvas, int size) {
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - dp(4), paint);
        MarkPaints.drawTick(canvas, size, 1f, paint);
    }
}
