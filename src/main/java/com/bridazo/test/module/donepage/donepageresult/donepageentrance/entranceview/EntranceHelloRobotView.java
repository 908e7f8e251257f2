package com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The done page header whose intro shows a small robot waving hello: a round head with eyes and an
 * arm that swings up and down.
 */
public class EntranceHelloRobotView extends EntranceBaseView {
    private final Paint line = MarkPaints.stroke(dp(3));
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF head = new RectF();

    public EntranceHelloRobotView(Context context) {
        super(context);
        fill.setColor(0xFFFFFFFF);
    }

    @Override
    protected void drawMark(Canvas canvas, int size) {
        head.set(size * 0.2f, size * 0.2f, size * 0.7f, size * 0.7f);
        canvas.drawRoundRect(head, size * 0.1f, size * 0.1f, line);
        canvas.drawCircle(size * 0.35f, size * 0.42f, size * 0.04f, fill);
        canvas.drawCircle(size * 0.55f, size * 0.42f, size * 0.04f, fill);
        canvas.drawLine(size * 0.35f, size * 0.58f, size * 0.55f, size * 0.58f, line);
        // Two waves over the intro.
        float wave = (float) Math.sin(progress * 4 * Math.PI);
        float armX = size * 0.88f;
        float armY = size * (0.35f - 0.15f * wave);
        canvas.drawLine(size * 0.7f, size * 0.5f, armX, armY, line);
    }
}
