package com.bridazo.test.module.smartlocker.wallpaper.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A crop window drawn over an image: the image outside it is dimmed, and the user moves the window
 * by dragging it and resizes it by a corner. The window stays inside the image's bounds, within
 * the size limits, and with a fixed aspect ratio keeps that ratio.
 */
public class CropOverlayView extends View {
    private final RectF window = new RectF();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private CropImageOptions options = new CropImageOptions();
    private CropImageOptions.Guidelines guidelines = CropImageOptions.Guidelines.OFF;
    private CropImageOptions.CropShape cropShape = CropImageOptions.CropShape.RECTANGLE;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private float maxWidth = Float.MAX_VALUE;
    private float maxHeight = Float.MAX_VALUE;
    private float scaleFactorWidth = 1;
    private float scaleFactorHeight = 1;

    /** While resizing: the corner held still, and the direction (+1 or -1) the touched one is in. */
    private float anchorX;
    private float anchorY;
    private int directionX;
    private int directionY;
    private boolean resizing;
    private boolean moving;
    private float lastX;
    private float lastY;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        setInitialAttributeValues(options);
    }

    public void setInitialAttributeValues(CropImageOptions options) {
        this.options = options;
        borderPaint.setStrokeWidth(options.borderLineThickness);
        borderPaint.setColor(options.borderLineColor);
        backgroundPaint.setColor(options.backgroundColor);
        invalidate();
    }

    public void setGuidelines(CropImageOptions.Guidelines guidelines) {
        this.guidelines = guidelines;
    }

    public void setCropShape(CropImageOptions.CropShape cropShape) {
        this.cropShape = cropShape;
    }

    /**
     * Whether the window keeps the aspect ratio given to setAspectRatio(int, int).
     */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
    }

    /**
     * The image's four corners on screen (x, y pairs) and the view's size; the window stays
     * within them.
     */
    public void setBounds(float[] boundsPoints, int viewWidth, int viewHeight) {
        float left = Math.min(Math.min(boundsPoints[0], boundsPoints[2]), Math.min(boundsPoints[4], boundsPoints[6]));
        float top = Math.min(Math.min(boundsPoints[1], boundsPoints[3]), Math.min(boundsPoints[5], boundsPoints[7]));
        float right = Math.max(Math.max(boundsPoints[0], boundsPoints[2]), Math.max(boundsPoints[4], boundsPoints[6]));
        float bottom = Math.max(Math.max(boundsPoints[1], boundsPoints[3]), Math.max(boundsPoints[5], boundsPoints[7]));
        bounds.set(Math.max(left, 0), Math.max(top, 0), Math.min(right, viewWidth), Math.min(bottom, viewHeight));
    }

    /**
     * The largest window, in view pixels, and the image pixels per view pixel, which turn the
     * smallest crop (in image pixels) into a smallest window.
     */
    public void setCropWindowLimits(float maxWidth, float maxHeight, float scaleFactorWidth, float scaleFactorHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleFactorWidth = scaleFactorWidth;
        this.scaleFactorHeight = scaleFactorHeight;
    }

    /**
     * The aspect ratio kept while the ratio is fixed, e.g. the screen's width and height.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
        }
    }

    public void setCropWindowRect(RectF rect) {
        window.set(rect);
        invalidate();
    }

    /**
     * A copy, so the caller may keep it while the user goes on moving the window.
     */
    public RectF getCropWindowRect() {
        return new RectF(window);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (window.isEmpty()) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), window.top, backgroundPaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), backgroundPaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, backgroundPaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, backgroundPaint);
        canvas.drawRect(window, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || window.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resizing = pickCorner(x, y);
                moving = !resizing && window.contains(x, y);
                lastX = x;
                lastY = y;
                if (resizing || moving) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    resizeTo(x, y);
                } else if (moving) {
                    moveBy(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return resizing || moving;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = resizing || moving;
                resizing = false;
                moving = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return handled;
            default:
                return false;
        }
    }

    /**
     * Picks the corner within the touch radius, if any, keeping the opposite one as the anchor.
     */
    private boolean pickCorner(float x, float y) {
        float radius = options.touchRadius;
        boolean nearLeft = Math.abs(x - window.left) <= radius;
        boolean nearRight = Math.abs(x - window.right) <= radius;
        boolean nearTop = Math.abs(y - window.top) <= radius;
        boolean nearBottom = Math.abs(y - window.bottom) <= radius;
        if (!(nearLeft || nearRight) || !(nearTop || nearBottom)) {
            return false;
        }
        directionX = nearRight ? 1 : -1;
        directionY = nearBottom ? 1 : -1;
        anchorX = directionX > 0 ? window.left : window.right;
        anchorY = directionY > 0 ? window.top : window.bottom;
        return true;
    }

    private void resizeTo(float x, float y) {
        float roomX = directionX > 0 ? bounds.right - anchorX : anchorX - bounds.left;
        float roomY = directionY > 0 ? bounds.bottom - anchorY : anchorY - bounds.top;
        float largestWidth = Math.min(roomX, maxWidth);
        float largestHeight = Math.min(roomY, maxHeight);
        float smallestWidth = Math.max(options.minCropWindowSize, options.minCropResultWidth / scaleFactorWidth);
        float smallestHeight = Math.max(options.minCropWindowSize, options.minCropResultHeight / scaleFactorHeight);
        float width = Math.max((x - anchorX) * directionX, 0);
        float height = Math.max((y - anchorY) * directionY, 0);
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            width = Math.max(width, height * ratio);
            width = Math.min(width, Math.min(largestWidth, largestHeight * ratio));
            width = Math.max(width, Math.min(Math.max(smallestWidth, smallestHeight * ratio),
                    Math.min(largestWidth, largestHeight * ratio)));
            height = width / ratio;
        } else {
            width = clamp(width, Math.min(smallestWidth, largestWidth), largestWidth);
            height = clamp(height, Math.min(smallestHeight, largestHeight), largestHeight);
        }
        float otherX = anchorX + width * directionX;
        float otherY = anchorY + height * directionY;
        window.set(Math.min(anchorX, otherX), Math.min(anchorY, otherY), Math.max(anchorX, otherX), Math.max(anchorY, otherY));
    }

    private void moveBy(float dx, float dy) {
        dx = clamp(dx, bounds.left - window.left, bounds.right - window.right);
        dy = clamp(dy, bounds.top - window.top, bounds.bottom - window.bottom);
        window.offset(dx, dy);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
