package com.bridazo.test.module.appprotect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows how many digits of the PIN are typed, one dot each. When the fourth digit arrives the
 * listener gets the whole PIN; the owner compares it and answers with a state: 2 right, 3 wrong.
 */
public class PINIndicatorView extends View {

    public static final int PIN_LENGTH = 4;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_WRONG = 3;

    public interface OnPINFinishedListener {
        void onPINFinished(String pin);
    }

    /**
     * The same callback under the name the identify view uses.
     */
    public interface PINFinishedListener extends OnPINFinishedListener {
    }

    protected final StringBuilder digits = new StringBuilder();
    protected int state = STATE_NORMAL;
    private OnPINFinishedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PINIndicatorView(Context context) {
        this(context, null);
    }

    public PINIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPINFinishedListener(OnPINFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Typing after a wrong PIN starts a new one; otherwise digits past the fourth are ignored
     * until the indicator is cleared.
     */
    public void addDigit(int digit) {
        if (state == STATE_WRONG) {
            digits.setLength(0);
        }
        if (digits.length() >= PIN_LENGTH) {
            return;
        }
        state = STATE_NORMAL;
        digits.append(digit);
        onDigitsChanged();
        if (digits.length() == PIN_LENGTH && listener != null) {
            listener.onPINFinished(digits.toString());
        }
    }

    public void deleteDigit() {
        if (digits.length() > 0) {
            digits.deleteCharAt(digits.length() - 1);
            state = STATE_NORMAL;
            onDigitsChanged();
        }
    }

    public void removeDigit() {
        deleteDigit();
    }

    public void clear() {
        digits.setLength(0);
        state = STATE_NORMAL;
        onDigitsChanged();
    }

    public void reset() {
        clear();
    }

    public void setState(int state) {
        this.state = state;
        onDigitsChanged();
    }

    public void setStatus(int status) {
        setState(status);
    }

    public String getPIN() {
        return digits.toString();
    }

    protected void onDigitsChanged() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 6f;
        float gap = radius * 4;
        float startX = getWidth() / 2f - gap * (PIN_LENGTH - 1) / 2;
        for (int i = 0; i < PIN_LENGTH; i++) {
            boolean filled = i < digits.length();
            if (state == STATE_WRONG) {
                paint.setColor(Color.rgb(0xF4, 0x43, 0x36));
            } else if (state == STATE_SUCCESS) {
                paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
            } else {
                paint.setColor(filled ? Color.WHITE : Color.argb(0x66, 0xFF, 0xFF, 0xFF));
            }
            paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 3);
            canvas.drawCircle(startX + gap * i, getHeight() / 2f, radius, paint);
        }
    }
}
