package com.bridazo.test.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selrotor.booster.R;
import com.selrotor.booster.ThemeUtils;

/**
 * Check box for a group of items with three states: 0 none checked, 1 some checked, 2 all
 * checked. A click moves it to 2, or to 0 when it was at 2, and reports the new state to the
 * listener. The state 1 is only ever set by the owner.
 */
public class ThreeStatesCheckBox extends View {

    private static final int SIZE_DP = 20;

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path checkMark = new Path();
    private int checkedState;
    private OnCheckBoxClickListener listener;

    public ThreeStatesCheckBox(Context context) {
        this(context, null);
    }

    public ThreeStatesCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        boxPaint.setStrokeWidth(2f * density);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2f * density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
        markPaint.setColor(Color.WHITE);
    }

    public interface OnCheckBoxClickListener {
        void onCheckBoxClick(ThreeStatesCheckBox checkBox, int newCheckState);
    }

    public void setOnCheckBoxClickListener(OnCheckBoxClickListener listener) {
        this.listener = listener;
    }

    public int getCheckedState() {
        return checkedState;
    }

    public void setCheckedState(int checkedState) {
        if (this.checkedState != checkedState) {
            this.checkedState = checkedState;
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        int newState = checkedState == 2 ? 0 : 2;
        setCheckedState(newState);
        super.performClick();
        if (listener != null) {
            listener.onCheckBoxClick(this, newState);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = boxPaint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(width, height) - 2 * inset;
        if (side <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - side) / 2f;
        float top = getPaddingTop() + (height - side) / 2f;
        box.set(left, top, left + side, top + side);
        float corner = side / 8f;
        if (checkedState == 0) {
            boxPaint.setStyle(Paint.Style.STROKE);
            boxPaint.setColor(0xFF9E9E9E);
            canvas.drawRoundRect(box, corner, corner, boxPaint);
            return;
        }
        boxPaint.setStyle(Paint.Style.FILL);
        boxPaint.setColor(ThemeUtils.resolveThemeAttribute(getContext(), R.attr.colorAccent));
        canvas.drawRoundRect(box, corner, corner, boxPaint);
        if (checkedState == 1) {
            // Some checked: a dash across the middle.
            canvas.drawLine(left + side * 0.25f, top + side / 2f, left + side * 0.75f, top + side / 2f, markPaint);
        } else {
            checkMark.reset();
            checkMark.moveTo(left + side * 0.22f, top + side * 0.52f);
            checkMark.lineTo(left + side * 0.42f, top + side * 0.72f);
            checkMark.lineTo(left + side * 0.78f, top + side * 0.32f);
            canvas.drawPath(checkMark, markPaint);
        }
    }
}
