package com.bridazo.test.module.donepage.donepageresult.donepageentrance.entranceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The done page header without an intro that names the module it reports on: the tick in a
 * filled disc, described for accessibility by the module.
 */
public class EntranceStaticIconView extends EntranceBaseView {
    private final Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tick = MarkPaints.stroke(dp(5));

    public EntranceStaticIconView(Context context) {
        super(context);
        disc.setColor(0x33FFFFFF);
    }

    /** The module of the finished task, such as "JunkClean". */
    public void setModuleIcon(String module) {
        setContentDescription(module);
    }

    @Override
    protected boolean hasIntro() {
        return false;
    }

    @Override
    protected void drawMark(Canvas canvas, int size) {
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, disc);
        MarkPaints.drawTick(canvas, size, 1f, tick);
    }
}
