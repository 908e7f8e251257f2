/*
 * Draws a filled badge circle in a resource color, with optional white text over it. With empty
 * text the radius is a quarter of the width, giving a small dot; with text the circle spans the
 * full width. onSizeChanged and setText both apply this rule, so it holds whichever of them runs
 * first.
 */
package com.bridazo.test.module.smartlocker.locker.screen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.selrotor.booster.AppContextHolder;
import com.selrotor.booster.R;

public class RedPointView extends View {
    private float radius;

    private Paint textPaint;
    private Paint circlePaint;
    private String text = "";

    private RectF rect;

    private float viewWidth;

    public RedPointView(Context context) {
        super(context);
        initPaints();
    }

    public RedPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RedPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(AppContextHolder.getContext().getResources().getColor(R.color.le));
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(AppContextHolder.getContext().getResources().getDimension(R.dimen.la));
        textPaint.setColor(Color.WHITE);

        rect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, circlePaint);
        // The text position is fixed, not measured from the string: it starts at 27% of the width
        // from the left, with its baseline at 75% of the width, and the height is not used.
        canvas.drawText(text, 0.27f * getWidth(), 0.75f * getWidth(), textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect.set(0, 0, w, h);
        viewWidth = w;
        if (TextUtils.isEmpty(text)) {
            // w is an int, so this truncates: a 30 px view gets radius 7, not 7.5.
            radius = w / 4;
        } else {
            radius = w / 2;
        }
    }

    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            this.text = "";
            // Before the first layout both getWidth() and viewWidth are 0, so the radius stays 0
            // until onSizeChanged recomputes it from the stored text.
            radius = getWidth() / 4;
        } else {
            this.text = text;
            radius = viewWidth / 2;
        }
        invalidate();
    }
}
