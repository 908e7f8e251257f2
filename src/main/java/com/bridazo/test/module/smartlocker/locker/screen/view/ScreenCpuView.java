/*
 * Draws a round CPU gauge: a stroked outer ring, a filled inner disc, an icon bitmap and a centred
 * white label, all positioned from the view's width alone. initPaints loads the colors, sizes and
 * icon once. onSizeChanged converts the width into bounds and a text baseline, and setLabel
 * replaces the label and redraws.
 */
package com.bridazo.test.module.smartlocker.locker.screen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.selrotor.booster.AppContextHolder;
import com.selrotor.booster.R;
import com.selrotor.booster.RemoteConfig;
import com.selrotor.booster.ResourceUtils;

public class ScreenCpuView extends View {
    private float strokeWidth;
    private Paint ringPaint;
    private Paint innerCirclePaint;
    private Paint textPaint;
    private Paint bitmapPaint;

    private float textBaseline;

    private String label = "";
    private Bitmap icon;

    private RectF ringBounds;
    private RectF bitmapBounds;

    public ScreenCpuView(Context context) {
        super(context);
        initPaints();
    }

    public ScreenCpuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ScreenCpuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        strokeWidth = AppContextHolder.getContext().getResources().getDimension(R.dimen.l8);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(AppContextHolder.getContext().getResources().getColor(R.color.cj));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerCirclePaint.setStyle(Paint.Style.FILL);
        // The remote config flag is read only here, so a view keeps the inner disc color chosen
        // when it was created.
        if (RemoteConfig.getBoolean(false, new String[]{"Application", "Modules", "SmartLock", "TransparentSmartLock", "EnableTransparentSmartLock"})) {
            innerCirclePaint.setColor(AppContextHolder.getContext().getResources().getColor(R.color.q7));
        } else {
            innerCirclePaint.setColor(AppContextHolder.getContext().getResources().getColor(R.color.oy));
        }

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(AppContextHolder.getContext().getResources().getDimension(R.dimen.l9));
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        icon = ResourceUtils.drawableToBitmap(getContext().getResources().getDrawable(R.drawable.td));

        ringBounds = new RectF();
        bitmapBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(ringBounds, 0f, 360f, false, ringPaint);
        // The centre and radius both come from the width. The radius is half the width minus two
        // thirds of the stroke width: a 120 px view with a 6 px stroke has its centre at 60, 60
        // and a radius of 60 - 4 = 56.
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - strokeWidth / 3f * 2, innerCirclePaint);
        // A null source rectangle scales the whole icon into bitmapBounds.
        canvas.drawBitmap(icon, null, bitmapBounds, bitmapPaint);
        canvas.drawText(label, ringBounds.centerX(), textBaseline, textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only w is used, so the ring stays a w by w square at the top of a taller view.
        ringBounds.set(0, 0, w, w);
        // For w = 100 the icon fills x 38 to 64 and y 18 to 60, and the label's baseline sits
        // below it at y 83.
        bitmapBounds.set(0.38f * w, 0.18f * w, 0.64f * w, 0.6f * w);
        textBaseline = 0.83f * w;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }
}
