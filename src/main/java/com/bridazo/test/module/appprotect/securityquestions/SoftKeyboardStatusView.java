/*
 * Reports soft-keyboard show and hide events to one listener by watching its own height change
 * between layouts.
 */
package com.bridazo.test.module.appprotect.securityquestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SoftKeyboardStatusView extends LinearLayout{

    /**
     * Stays null until `setSoftKeyBoardListener` is called, and size changes are ignored while it
     * is null.
     */
    private SoftKeyboardListener listener;

    public static interface SoftKeyboardListener {
        void onKeyboardShown(int heightDiff);
        void onKeyboardHidden(int heightDiff);
    }

    public SoftKeyboardStatusView(Context context) {
        super(context);
    }

    public SoftKeyboardStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftKeyboardStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // A height drop of more than 100px means the soft keyboard appeared, a rise means it went away.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first sizing has an old size of 0, so it is never taken as a keyboard event.
        if(oldh == 0 || oldw == 0 || this.listener == null) return;

        // Example: a height drop from 1800 to 1100 gives -700, so `onKeyboardShown(700)` is
        // called. A change of 100px or less in either direction reports nothing.
        if(oldw != 0 && h - oldh < -100) this.listener.onKeyboardShown(Math.abs(h - oldh));
        if(oldw != 0 && h - oldh > 100) this.listener.onKeyboardHidden(Math.abs(h - oldh));
    }

    public void setSoftKeyBoardListener(SoftKeyboardListener listener){
        this.listener = listener;
    }
}
