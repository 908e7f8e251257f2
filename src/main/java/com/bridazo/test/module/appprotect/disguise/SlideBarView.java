package com.bridazo.test.module.appprotect.disguise;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar of the fake crash screen. Dragging the knob to the right end counts as a
 * success; letting go earlier springs it back.
 */
public class SlideBarView extends View {

    public interface SlideListener {
        void onSlideStart();

        void onSlideEnd();

        void onSlideSuccess();
    }

    private SlideListener listener;
    private float knobOffset;
    private float touchStartX;
    private boolean sliding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlideBarView(Context context) {
        this(context, null);
    }

    public SlideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    private float knobSize() {
        return getHeight();
    }

    private float track() {
        return Math.max(0, getWidth() - knobSize());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a drag that starts on the knob counts.
                if (event.getX() > knobOffset + knobSize()) {
                    return false;
                }
                sliding = true;
                touchStartX = event.getX() - knobOffset;
                if (listener != null) {
                    listener.onSlideStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (sliding) {
                    knobOffset = Math.max(0, Math.min(track(), event.getX() - touchStartX));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    boolean success = event.getActionMasked() == MotionEvent.ACTION_UP && track() > 0 && knobOffset >= track() * 0.9f;
                    knobOffset = 0;
                    invalidate();
                    if (listener != null) {
                        if (success) {
                            listener.onSlideSuccess();
                        } else {
                            listener.onSlideEnd();
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        paint.setColor(Color.argb(0x33, 0xFF, 0xFF, 0xFF));
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobOffset + radius, radius, radius * 0.8f, paint);
    }
}
