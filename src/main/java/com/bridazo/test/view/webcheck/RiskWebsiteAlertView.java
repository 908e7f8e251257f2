package com.bridazo.test.view.webcheck;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.selrotor.booster.R;
import com.selrotor.booster.ResourceUtils;

/**
 * The warning web protection puts over the browser when the open site is dangerous. OK takes the
 * warning; Ignore tells the listener the user trusts the site. Either, or back, closes it.
 */
public class RiskWebsiteAlertView extends FrameLayout {
    private final WindowManager windowManager;
    private Listener listener;
    private boolean showing;

    public RiskWebsiteAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.web_risk_alert, this);
        findViewById(R.id.web_risk_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        findViewById(R.id.web_risk_ignore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onIgnore();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        if (showing) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowManager.addView(this, params);
        showing = true;
    }

    private void dismiss() {
        if (showing) {
            showing = false;
            windowManager.removeViewImmediate(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public interface Listener {
        void onOk();

        void onIgnore();
    }
}
