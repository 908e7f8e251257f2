/*
 * ViewPager that treats an IllegalArgumentException from touch interception as no interception.
 */
package com.bridazo.test.module.safebox;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class SafeBoxViewPager extends ViewPager {
    public SafeBoxViewPager(Context context) {
        super(context);
    }

    public SafeBoxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // On IllegalArgumentException the stack trace is printed and false is returned, so the
            // event goes on to the child views.
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return false;
    }
}
