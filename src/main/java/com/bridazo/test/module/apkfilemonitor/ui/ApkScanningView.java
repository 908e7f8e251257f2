/*
 * Shows a scanning notice for an APK, laid out with the same top-pinned overlay params as the
 * safe-result panel. setSecurityInfo puts the app name into the message, and setHideListener
 * registers a callback. Back is the only path in this class that dismisses: it slides the notice
 * up, calls the listener, then removes the view.
 */
package com.bridazo.test.module.apkfilemonitor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;

/**
 * ApkScanningView 对应 apk 扫描 loading
 */
public class ApkScanningView extends RelativeLayout {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Set on attachment and cleared by the first dismiss, so repeated back events do not restart
     * the slide or remove the view twice.
     */
    private boolean showing;

    public interface HideListener {
        void onHide();
    }

    private HideListener hideListener;

    public ApkScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ApkScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Same top-pinned, full-width overlay params as ApkSafeView, focusable so back reaches
     * dispatchKeyEvent.
     */
    private void initView(Context context) {

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Children are not looked up here; setSecurityInfo finds its text view each time it is
        // called.
        LayoutInflater.from(context).inflate(R.layout.em, this);
    }

    public void setSecurityInfo(final String appName) {
        // The constructors have already inflated the layout, so the view is found here. The name
        // is formatted into the scanning message resource.
        TextView textView = findViewById(R.id.e2);
        textView.setText(getResources().getString(R.string.i4, appName));
    }

    public void setHideListener(HideListener listener) {
        hideListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showing = true;
    }

    private void dismiss() {
        if (showing) {
            showing = false;

            // The same 300 ms upward slide by the view's own height as the safe panel.
            ObjectAnimator animator = ObjectAnimator.ofFloat(ApkScanningView.this, "translationY", 0, -getHeight());
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // The listener is optional; when set, it runs once per dismiss, before the
                    // view is removed.
                    if (null != hideListener) {
                        hideListener.onHide();
                    }
                    windowManager.removeViewImmediate(ApkScanningView.this);
                }
            });
            animator.start();

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back always returns true, so it is consumed even when the notice is already sliding
        // away; other keys go through normal dispatch.
        boolean ret = true;

        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            ret = super.dispatchKeyEvent(event);
        } else {
            dismiss();
        }

        return ret;
    }
}
