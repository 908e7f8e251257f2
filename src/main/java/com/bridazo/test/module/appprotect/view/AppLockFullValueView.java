package com.bridazo.test.module.appprotect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Full-screen view laid over the lock screen; it is taken away with release.
 */
public class AppLockFullValueView extends FrameLayout {

    public AppLockFullValueView(Context context) {
        super(context);
    }

    public AppLockFullValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops the view's animations and takes it out of its parent.
     */
    public void release() {
        clearAnimation();
        animate().cancel();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
