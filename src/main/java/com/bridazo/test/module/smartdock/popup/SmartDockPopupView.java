/*
 * Builds the smart dock popup card from an inflated layout and reports every way of closing it
 * through one PopupCloseListener. The back key, the close icon and the settings icon each call
 * onDismiss when a listener is set. The settings icon also opens SmartDockSettingsActivity, and
 * both icons log a click event. Construction inflates the layout first and only then looks views
 * up, so the label, indicator and icon arrays are filled by the time a constructor returns.
 */
package com.bridazo.test.module.smartdock.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrotor.booster.AppContextHolder;
import com.selrotor.booster.EventTracker;
import com.selrotor.booster.R;
import com.selrotor.booster.SmartDockSettingsActivity;

public class SmartDockPopupView extends PercentRelativeLayout {
    /**
     * Stays null until setListener is called; every use checks for null, so without a listener the
     * icons only log events and open settings.
     */
    private PopupCloseListener closeListener;

    /**
     * Each of these three arrays has four slots, filled by index 0 to 3 in bindViews from their
     * own view ids.
     */
    private TextView[] labels;
    private View[] indicators;
    private ImageView[] icons;

    public SmartDockPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SmartDockPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setListener(PopupCloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key event still goes on to super after the listener is notified, so normal back
        // handling runs as well.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && closeListener != null) {
            closeListener.onDismiss();
        }
        return super.dispatchKeyEvent(event);
    }

    private void initViews(Context context) {
        // Inflating into this makes the layout's views children of the popup, which the
        // findViewById calls in bindViews depend on.
        LayoutInflater.from(context).inflate(R.layout.qg, this);
        // The arrays are sized here, before bindViews, because bindViews writes slots 0 to 3
        // directly and would fail on null arrays.
        labels = new TextView[4];
        indicators = new View[4];
        icons = new ImageView[4];

        bindViews();
    }

    private void bindViews() {
        ImageView logoView = (ImageView) findViewById(R.id.b3f);
        logoView.setImageResource(R.mipmap.r);

        ImageView closeView = (ImageView) findViewById(R.id.b3e);
        closeView.setImageResource(R.drawable.m2);
        // SRC_IN tints the icon's opaque pixels with the resource color while keeping its shape;
        // the settings icon below gets the same tint.
        closeView.setColorFilter(
                AppContextHolder.getContext().getResources().getColor(R.color.cm), PorterDuff.Mode.SRC_IN);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onDismiss();
                }
                EventTracker.logEvent("SmartDock_Popup_X_Clicked");
            }
        });
        ImageView settingsView = (ImageView) findViewById(R.id.b3g);
        settingsView.setImageResource(R.drawable.qd);
        settingsView.setColorFilter(
                AppContextHolder.getContext().getResources().getColor(R.color.cm), PorterDuff.Mode.SRC_IN);
        settingsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before starting the settings screen; the start goes through the
                // application context, hence NEW_TASK in the flags.
                if (closeListener != null) {
                    closeListener.onDismiss();
                }
                Intent intent = new Intent(AppContextHolder.getContext(), SmartDockSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                AppContextHolder.getContext().startActivity(intent);
                EventTracker.logEvent("SmartDock_PopupSetting_Clicked");
            }
        });

        labels[0] = (TextView) findViewById(R.id.b3m);
        labels[1] = (TextView) findViewById(R.id.b3n);
        labels[2] = (TextView) findViewById(R.id.b3o);
        labels[3] = (TextView) findViewById(R.id.b3p);

        indicators[0] = findViewById(R.id.b3h);
        indicators[1] = findViewById(R.id.b3i);
        indicators[2] = findViewById(R.id.b3j);
        indicators[3] = findViewById(R.id.b3k);

        icons[0] = (ImageView) findViewById(R.id.b3a);
        icons[1] = (ImageView) findViewById(R.id.b3b);
        icons[2] = (ImageView) findViewById(R.id.b3c);
        icons[3] = (ImageView) findViewById(R.id.b3d);
    }

    /**
     * Called whenever the popup asks to be closed; taking it off screen is left to the
     * implementer.
     */
    public interface PopupCloseListener {
        void onDismiss();
    }
}
