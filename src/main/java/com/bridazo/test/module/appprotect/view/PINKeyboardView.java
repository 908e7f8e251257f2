package com.bridazo.test.module.appprotect.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Number pad of the PIN lock: 1 to 9, then 0 and a delete key. A key press is reported as its
 * digit, the delete key as -1.
 */
public class PINKeyboardView extends LinearLayout {

    public static final int KEY_DELETE = -1;

    public interface OnKeyboardClickListener {
        void onKeyClick(int index);
    }

    /**
     * The same callback under the name the identify view uses.
     */
    public interface KeyboardClickListener extends OnKeyboardClickListener {
    }

    private OnKeyboardClickListener listener;
    /** Keys by value: index 0 to 9 for the digits, 10 for delete. */
    protected final List<TextView> keys = new ArrayList<>();

    public PINKeyboardView(Context context) {
        this(context, null);
    }

    public PINKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i <= 10; i++) {
            keys.add(null);
        }
        // Rows of three: 1 2 3 / 4 5 6 / 7 8 9 / _ 0 del.
        int[][] rows = {{1, 2, 3}, {4, 5, 6}, {7, 8, 9}, {-2, 0, KEY_DELETE}};
        for (int[] row : rows) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int value : row) {
                line.addView(createKey(context, value), new LayoutParams(0, dp(64), 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private View createKey(Context context, final int value) {
        TextView key = new TextView(context);
        key.setGravity(Gravity.CENTER);
        key.setTextColor(Color.WHITE);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        if (value == -2) {
            // The empty corner left of 0.
            key.setEnabled(false);
            return key;
        }
        key.setText(value == KEY_DELETE ? "\u232B" : String.valueOf(value));
        key.setContentDescription(value == KEY_DELETE ? "delete" : String.valueOf(value));
        key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onKeyClick(value);
                }
            }
        });
        keys.set(value == KEY_DELETE ? 10 : value, key);
        return key;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setOnKeyboardClickListener(OnKeyboardClickListener listener) {
        this.listener = listener;
    }
}
