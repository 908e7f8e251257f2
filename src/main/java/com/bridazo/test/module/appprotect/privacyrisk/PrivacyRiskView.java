/*
 * Shows a full-screen overlay window that offers to lock one app, with a lock button and a cancel
 * button. `init` builds the window parameters and a home-key receiver once. `setPackageName` fills
 * in the app's name and icon and wires both buttons, so it must run after the child views exist.
 * `show` adds the view to the `WindowManager` and registers the receiver. `hide` undoes both, and
 * the `attached` flag keeps each add paired with one remove and each register with one unregister.
 */
package com.bridazo.test.module.appprotect.privacyrisk;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrotor.booster.AppContext2;
import com.selrotor.booster.AppIconLoader;
import com.selrotor.booster.AppNameProvider;
import com.selrotor.booster.EventTracker;
import com.selrotor.booster.ResourceUtils;
import com.selrotor.booster.LockSettings;
import com.selrotor.booster.PermissionHelper;
import com.selrotor.booster.R;
import com.selrotor.booster.ToastUtils;

public class PrivacyRiskView extends RelativeLayout
{
    /**
     * Built once in `init` and reused by every `show`.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private BroadcastReceiver receiver;
    /**
     * True only between a successful `addView` and the next `hide`. It blocks a second add and an
     * unregister of a receiver that was never registered.
     */
    private boolean attached;

    public PrivacyRiskView(Context context) {
        super(context);
        init();
    }

    public PrivacyRiskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrivacyRiskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so all three ways of creating the view share the same window
     * setup.
     */
    private void init() {
        layoutParams = new WindowManager.LayoutParams();

        // With the overlay permission, the window uses the system-alert type. Without it, KitKat
        // and later fall back to the toast type. Each candidate type passes through
        // `ResourceUtils.selectForApi26` before it is stored.
        if (PermissionHelper.isPermissionGranted(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            layoutParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //noinspection deprecation
            layoutParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            layoutParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Match-parent in both directions makes the overlay cover the whole screen from the
        // top-left corner.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // Closes the overlay only when `ACTION_CLOSE_SYSTEM_DIALOGS` arrives with reason
        // "homekey". A null reason or any other reason is ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    String msg = intent.getStringExtra("reason");
                    if (msg != null) {
                        if (msg.equals("homekey")) {
                            hide();
                        }
                    }
                }
            }
        };
    }

    /**
     * Looks up children by id, so it needs the inflated layout. Both click handlers capture
     * `packageName` and `appName`. A lock click locks the app, shows a toast, hides the overlay
     * and then tracks the event.
     */
    public void setPackageName(final String packageName) {
        final CharSequence appName = AppNameProvider.getInstance().getAppName(packageName);
        TextView appTextView = (TextView) findViewById(R.id.zu);
        appTextView.setText(appName);
        TextView titleTextView = (TextView) findViewById(R.id.zt);
        titleTextView.setText(getContext().getString(R.string.a25, appName));
        ImageView appImageView = (ImageView) findViewById(R.id.zx);
        AppIconLoader.createRequest(getContext()).load(packageName).into(appImageView);

        TextView lockButton = (TextView) findViewById(R.id.zw);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LockSettings.lockApp(packageName);
                ToastUtils.showToast(getContext().getString(R.string.a27, appName));
                hide();

                EventTracker.track("SystemEvent_ApplockAlert_Locknow_Clicked");
            }
        });
        TextView cancelButton = (TextView) findViewById(R.id.zv);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void show() {
        // Does nothing when already attached, or on Android M and later without overlay
        // permission. If `addView` throws a `SecurityException`, `attached` stays false and no
        // receiver is registered, so a later `hide` is a no-op.
        if (!attached && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(AppContext2.getAppContext()))) {
            try {
                windowManager.addView(PrivacyRiskView.this, layoutParams);
                attached = true;

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                // The receiver is registered only after the add succeeds, which keeps it paired
                // with the unregister in `hide`.
                getContext().registerReceiver(receiver, intentFilter);

                EventTracker.track("SystemEvent_ApplockAlert_Viewed");
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public void hide(){
        if (attached) {
            // `attached` is cleared right after removal, so repeated `hide` calls from the
            // buttons, the receiver and the back key act only once.
            windowManager.removeViewImmediate(this);
            attached = false;
            getContext().unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the overlay and consumes the event. All other keys go to the normal
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            hide();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
