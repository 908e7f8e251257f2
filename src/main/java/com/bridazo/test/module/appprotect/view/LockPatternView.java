package com.bridazo.test.module.appprotect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3 x 3 pattern pad. The user drags across the dots; on release the listener gets the number of
 * dots and the pattern as the dot indexes 0 to 8 in drawing order ("0125"). The owner compares it
 * with the stored pattern and answers with a display state: 2 right, 3 wrong.
 */
public class LockPatternView extends View {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_WRONG = 3;

    /**
     * Called when the finger leaves the pad after touching at least one dot.
     */
    public interface GestureFinishListener {
        void onGestureFinish(int nodeCount, String pattern);
    }

    /**
     * The same callback under the name the lock activity uses.
     */
    public interface OnGestureFinishListener extends GestureFinishListener {
    }

    protected final List<Integer> selected = new ArrayList<>();
    protected int state = STATE_NORMAL;
    protected boolean pathHidden;
    protected int lineColor = Color.WHITE;
    protected int lineWidth;
    protected final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureFinishListener listener;
    private float touchX = -1;
    private float touchY = -1;
    private boolean drawing;

    // A wrong or right pattern stays on screen for a moment, then the pad is ready again.
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineWidth = (int) (4 * getResources().getDisplayMetrics().density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    public void setGestureFinishListener(GestureFinishListener listener) {
        this.listener = listener;
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    /**
     * Hidden: the dots the finger touches and the line are not drawn, so nobody can read along.
     */
    public void setPathHide(boolean hidden) {
        pathHidden = hidden;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        removeCallbacks(clearRunnable);
        if (state != STATE_NORMAL) {
            postDelayed(clearRunnable, 800);
        }
        invalidate();
    }

    public void setDisplayMode(int mode) {
        setState(mode);
    }

    public void setDisplayStatus(int status) {
        setState(status);
    }

    public void clearPattern() {
        removeCallbacks(clearRunnable);
        selected.clear();
        state = STATE_NORMAL;
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int fallback = (int) (280 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = fallback;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = fallback;
        }
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }

    protected float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    protected float centerX(int node) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (node % 3 + 0.5f);
    }

    protected float centerY(int node) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (node / 3 + 0.5f);
    }

    /**
     * The dot under the point, or -1. A dot reacts within a third of its cell around its centre.
     */
    private int nodeAt(float x, float y) {
        float radius = cellSize() / 3;
        for (int node = 0; node < 9; node++) {
            float dx = x - centerX(node);
            float dy = y - centerY(node);
            if (dx * dx + dy * dy <= radius * radius) {
                return node;
            }
        }
        return -1;
    }

    private void addNode(int node) {
        if (node < 0 || selected.contains(node)) {
            return;
        }
        // Crossing straight over an untouched dot picks it up too, as on the system lock screen.
        if (!selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            if ((last + node) % 2 == 0 && Math.abs(last % 3 - node % 3) != 1 && Math.abs(last / 3 - node / 3) != 1) {
                int middle = (last + node) / 2;
                if (!selected.contains(middle)) {
                    selected.add(middle);
                }
            }
        }
        selected.add(node);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                addNode(nodeAt(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addNode(nodeAt(event.getHistoricalX(i), event.getHistoricalY(i)));
                    }
                    addNode(nodeAt(event.getX(), event.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    addNode(nodeAt(event.getX(), event.getY()));
                    drawing = false;
                    if (!selected.isEmpty() && listener != null) {
                        listener.onGestureFinish(selected.size(), getPattern());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                break;
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    protected String getPattern() {
        StringBuilder builder = new StringBuilder();
        for (int node : selected) {
            builder.append(node);
        }
        return builder.toString();
    }

    protected int stateColor() {
        switch (state) {
            case STATE_WRONG:
                return Color.rgb(0xF4, 0x43, 0x36);
            case STATE_SUCCESS:
                return Color.rgb(0x4C, 0xAF, 0x50);
            default:
                return lineColor;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dotRadius = cellSize() / 12;
        boolean showPath = !pathHidden || state == STATE_WRONG;
        if (showPath && selected.size() > 1) {
            linePaint.setColor(stateColor());
            linePaint.setStrokeWidth(lineWidth);
            for (int i = 1; i < selected.size(); i++) {
                canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                        centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
            }
        }
        if (showPath && drawing && !selected.isEmpty() && touchX >= 0) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        for (int node = 0; node < 9; node++) {
            drawNode(canvas, node, showPath && selected.contains(node), dotRadius);
        }
    }

    protected void drawNode(Canvas canvas, int node, boolean picked, float dotRadius) {
        dotPaint.setColor(picked ? stateColor() : Color.WHITE);
        canvas.drawCircle(centerX(node), centerY(node), picked ? dotRadius * 2 : dotRadius, dotPaint);
    }
}
