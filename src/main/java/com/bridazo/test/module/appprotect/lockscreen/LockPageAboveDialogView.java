package com.bridazo.test.module.appprotect.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small dialog drawn in its own overlay window above the lock page: a title, a message and up to
 * two buttons.
 */
public class LockPageAboveDialogView extends LinearLayout {

    public interface DialogActionListener {
        void onPositive();

        void onNegative();
    }

    private boolean showing;

    public LockPageAboveDialogView(Context context) {
        this(context, null);
    }

    public LockPageAboveDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding / 2);
    }

    /**
     * An empty button text leaves that button out.
     */
    public void setContent(String title, String message, String positive, String negative, final DialogActionListener listener) {
        removeAllViews();
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        addView(titleView);
        TextView messageView = new TextView(getContext());
        messageView.setText(message);
        addView(messageView);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.END);
        if (!TextUtils.isEmpty(negative)) {
            buttons.addView(createButton(negative, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegative();
                    }
                }
            }));
        }
        if (!TextUtils.isEmpty(positive)) {
            buttons.addView(createButton(positive, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositive();
                    }
                }
            }));
        }
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createButton(String text, OnClickListener onClick) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setAllCaps(true);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(onClick);
        return button;
    }

    /**
     * Called once the window holding the view has been added.
     */
    public void show() {
        showing = true;
    }

    public void hide() {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }
}
