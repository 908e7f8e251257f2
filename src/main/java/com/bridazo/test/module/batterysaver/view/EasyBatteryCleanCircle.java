/*
 * Draws a translucent white ring, an opaque progress arc that starts at the top of the ring, and a
 * centred icon with a half-transparent bar laid over it. The bar shows only where the icon itself
 * is opaque. onSizeChanged derives every size and rectangle from the view dimensions and builds
 * the bar's mask bitmap. onDraw reads those fields, so it relies on a size pass having happened
 * first.
 */
package com.bridazo.test.module.batterysaver.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;

public class EasyBatteryCleanCircle extends View {

    /**
     * ALPHA_8 bitmap with the same size as destRect, filled with a half-transparent rectangle on
     * each size change; only its alpha matters when it is composited.
     */
    private Bitmap maskBitmap;
    private PorterDuffXfermode xfermode;
    private Paint maskPaint;
    private Paint ringPaint;
    private RectF ringRect;
    private Paint iconPaint;
    private Paint progressPaint;
    private Bitmap icon;
    private int size, width, height, barHeight;
    private float sweepAngle;
    /**
     * Target rectangle for the bar, centred in the full view width and height (not in the ring's
     * square) and moved 5 pixels down.
     */
    private Rect destRect = new Rect();
    private Rect maskRect;

    public EasyBatteryCleanCircle(Context context) {
        super(context);
        ringRect = new RectF();
        initPaints();
    }

    public EasyBatteryCleanCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringRect = new RectF();
        initPaints();
    }

    public EasyBatteryCleanCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringRect = new RectF();
        initPaints();
    }

    /**
     * Ring and progress stroke widths come from dimension resources; the ring is drawn at alpha
     * 128, the progress arc fully opaque with round caps.
     */
    private void initPaints() {
        float ringWidth = getResources().getDimension(R.dimen.d9);
        float progressWidth = getResources().getDimension(R.dimen.d8);
        iconPaint = new Paint();
        iconPaint.setColor(Color.WHITE);
        iconPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        iconPaint.setAlpha(221);
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAlpha(128);
        maskPaint.setAntiAlias(true);
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAlpha(128);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(ringWidth);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAlpha(0xFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        size = Math.min(w, h);
        // The 4-pixel inset is measured from the top-left corner, so in a non-square view the ring
        // sits at the left or top rather than in the centre.
        ringRect.set(4, 4, size - 4, size - 4);
        width = w;
        height = h;
        // Example with w=300, h=400: size=300, iw=39, barHeight=69, destRect top=170, bottom=239,
        // left=130, right=169.
        int iw = (int) (size * 0.13207f);
        barHeight = (int) (size * 0.23f);
        destRect.top = (int) ((height - barHeight) / 2f) + 5;
        destRect.bottom = destRect.top + barHeight;
        destRect.left = (int) ((width - iw) / 2f);
        destRect.right = destRect.left + iw;
        // maskRect covers the whole mask bitmap, and destRect has the same size, so the mask is
        // drawn 1:1 without scaling.
        maskRect = new Rect(0, 0, destRect.width(), destRect.height());
        maskBitmap = Bitmap.createBitmap(destRect.width(), destRect.height(), Bitmap.Config.ALPHA_8);
        final Canvas maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawRect(maskRect, maskPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The icon is built once, on the first draw, from the size at that moment; later size
        // changes do not rebuild it.
        if (icon == null) {
            icon = ResourceUtils.drawableToBitmap2(getResources().getDrawable(R.drawable.bt),
                    (int) (size * 0.32075), (int) (size * 0.50943));
        }
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        // -90 degrees is the top of the ring, and the arc runs clockwise by sweepAngle.
        canvas.drawArc(ringRect, -90, sweepAngle, false, progressPaint);
        // The bar mask is drawn only where the icon is opaque (SRC_IN)
        int sc = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        // The icon goes into the offscreen layer first, so that SRC_IN has opaque destination
        // pixels to keep.
        canvas.drawBitmap(icon, (width - icon.getWidth()) / 2f, (height - icon.getHeight()) / 2f, iconPaint);
        maskPaint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, maskRect, destRect, maskPaint);
        // Clearing the xfermode matters because onSizeChanged reuses maskPaint to fill a fresh
        // blank bitmap, where SRC_IN would leave nothing.
        maskPaint.setXfermode(null);
        // Composites the layer, now holding the icon with the bar tinted over it, back onto the
        // view canvas.
        canvas.restoreToCount(sc);

    }
}
