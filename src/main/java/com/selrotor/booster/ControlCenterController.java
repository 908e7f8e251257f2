/*
 * Shows a small draggable edge handle as a system overlay window and swaps it for a full
 * ControlPanelView overlay when tapped. A lazily built singleton holds the WindowManager, the
 * screen size measured at construction, and each window's view, layout params and attached flag.
 * The constructor shows the handle when the shortcut-center switch is on. It then watches that
 * switch's settings URI to show or hide the handle later. The position mode picks the handle's
 * edge, size and drawable, and drag coordinates go to InterProcessPreferences. The back key or the
 * home key on the panel removes the panel and restores the handle.
 */
package com.selrotor.booster;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bridazo.test.module.systemshortcutcenter.ControlPanelView;

public class ControlCenterController {

    /**
     * volatile so that the double-checked read in getInstance() sees a fully constructed
     * controller.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile ControlCenterController sIns;

    private WindowManager windowManager;
    // 1 = right, 2 = left, 3 = bottom, 4 = top
    private int positionMode;

    /**
     * This is bound to the thread that builds the singleton; a thread without a Looper would throw
     * here. Its only use is the delayed alpha fade of the handle.
     */
    private Handler handler = new Handler();
    private View floatIconView;
    private WindowManager.LayoutParams floatIconParams;
    /**
     * This is true only after addView succeeded, which makes showFloatIcon() and hideFloatIcon()
     * safe to call repeatedly.
     */
    private boolean floatIconAdded;

    private ControlPanelView controlPanelView;
    private WindowManager.LayoutParams panelParams;
    private boolean panelShown;

    /**
     * These are measured once in the constructor and never updated, so all later position math
     * uses the size at creation, even after rotation.
     */
    private int screenWidth, screenHeight;

    private ControlCenterController() {
        windowManager = (WindowManager) AppContext2.getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (AppSettingsPrefs.getSystemShortcutCenterSwitch(AppContext2.getContext())) {
            showFloatIcon();
        }
        // onChange re-reads the switch rather than using selfChange, so both on and off
        // transitions map to show or hide. Those calls already ignore repeats.
        ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (AppSettingsPrefs.getSystemShortcutCenterSwitch(AppContext2.getContext())) {
                    showFloatIcon();
                } else {
                    hideFloatIcon();
                }
            }
        };
        AppContext2.getContext().getContentResolver().registerContentObserver(
                AppSettingsPrefs.getSettingUriForPath(AppContext2.getContext(), "PATH_SYSTEM_SHORTCUT_CENTER_SWITCH"), true, contentObserver);
    }

    public static ControlCenterController getInstance() {
        // Double-checked locking keeps the common path free of synchronization while still
        // building only one instance.
        if (sIns == null) {
            synchronized (ControlCenterController.class) {
                if (sIns == null)
                    sIns = new ControlCenterController();
            }
        }

        return sIns;
    }

    public void showFloatIcon() {
        Logger3.debug("SystemShortcutManager", "showFloatIcon()");
        // The view, its listeners and its params are built only on the first call and reused
        // afterwards. Later calls just re-attach and reset the alpha.
        if (!floatIconAdded) {
            if (floatIconView == null) {
                floatIconView = new View(AppContext2.getContext());
                floatIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The panel is added before the handle is removed, so there is no moment
                        // with neither window on screen.
                        showControlPanel();
                        hideFloatIcon();
                        EventLogger.logEvent("ControlCenter_FloatButton_Clicked");
                    }
                });
                floatIconView.setOnTouchListener(new View.OnTouchListener() {

                    // These store the finger's offset from the handle's origin at touch-down, so
                    // the handle does not jump when a drag starts. For side modes, with rawY=600,
                    // status bar 60, height 100 and y=480, downY = 600-60-50-480 = 10. A move to
                    // rawY=700 then sets y = 700-60-50-10 = 580, which is the same 100 px the
                    // finger moved.
                    int downY = 0;
                    int downX = 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                event.getRawX();
                                Logger3.debug("SystemShortcutManager", "MotionEvent.ACTION_DOWN");
                                switch (positionMode) {
                                    case 1:
                                    case 2:
                                        downY = (int) (event.getRawY() - StatusBarUtils.getStatusBarHeight(AppContext2.getContext()) - floatIconParams.height * 0.5) - floatIconParams.y;
                                        break;
                                    case 3:
                                    case 4:
                                        downX = (int) (event.getRawX() - floatIconParams.width * 0.5 - floatIconParams.x);
                                        break;
                                }
                                // Returning false leaves the view's own touch handling active, so
                                // a tap without dragging still reaches the click listener.
                                return false;
                            case MotionEvent.ACTION_MOVE:
                                switch (positionMode) {
                                    // Side modes only change y; x stays at the edge set by
                                    // updateFloatIconParams(). Bottom and top modes only change x.
                                    case 1:
                                        floatIconParams.y = (int) (event.getRawY() - StatusBarUtils.getStatusBarHeight(AppContext2.getContext()) - floatIconParams.height * 0.5 - downY);
                                        break;
                                    case 2:
                                        floatIconParams.y = (int) (event.getRawY() - StatusBarUtils.getStatusBarHeight(AppContext2.getContext()) - floatIconParams.height * 0.5 - downY);
                                        break;
                                    case 3:
                                        floatIconParams.x = (int) (event.getRawX() - floatIconParams.width * 0.5 - downX);
                                        break;
                                    case 4:
                                        floatIconParams.x = (int) (event.getRawX() - floatIconParams.width * 0.5 - downX);
                                        break;
                                }

                                // Each move event re-lays out the overlay window immediately.
                                windowManager.updateViewLayout(floatIconView, floatIconParams);
                                return false;
                            case MotionEvent.ACTION_UP:
                                switch (positionMode) {
                                    case 1:
                                    case 2:
                                        InterProcessPreferences.create(
                                                AppContext2.getContext(), "optimizer_control_center").putInt("PREF_KEY_POSITION_Y", floatIconParams.y);
                                        break;
                                    case 3:
                                        InterProcessPreferences.create(
                                                AppContext2.getContext(), "optimizer_control_center").putInt("PREF_KEY_POSITION_X", floatIconParams.x);
                                        break;
                                }
                                break;

                        }
                        // DOWN and MOVE return early, so this runs only after ACTION_UP and for
                        // actions no case handles, such as ACTION_CANCEL. Modes 1 and 2 store y,
                        // mode 3 stores x, and mode 4 stores nothing.
                        switch (positionMode) {
                            case 1:
                                InterProcessPreferences.create(
                                        AppContext2.getContext(), "optimizer_control_center").putInt("PREF_KEY_POSITION_Y", floatIconParams.y);
                                break;
                            case 2:
                                InterProcessPreferences.create(
                                        AppContext2.getContext(), "optimizer_control_center").putInt("PREF_KEY_POSITION_Y", floatIconParams.y);
                                break;
                            case 3:
                                InterProcessPreferences.create(
                                        AppContext2.getContext(), "optimizer_control_center").putInt("PREF_KEY_POSITION_X", floatIconParams.x);
                                break;
                        }
                        return false;
                    }
                });
            }

            // The params are built once. Their x/y start centered: with a screen width of 1080 and
            // an icon length of 150, x = 540-75 = 465. The same centered values are written to the
            // preferences; any saved drag position is not read back.
            if (floatIconParams == null) {
                floatIconParams = new WindowManager.LayoutParams();
                floatIconParams.format = PixelFormat.RGBA_8888;
                floatIconParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                floatIconParams.gravity = Gravity.TOP | Gravity.LEFT;

                positionMode = loadPositionMode();
                InterProcessPreferences.create(
                        AppContext2.getContext(), "optimizer_control_center").putInt("PREF_KEY_POSITION_X", (int) (screenWidth * 0.5 - AppContext2.getContext().getResources().getDimension(R.dimen.control_center_float_icon_length) * 0.5));
                InterProcessPreferences.create(
                        AppContext2.getContext(), "optimizer_control_center").putInt("PREF_KEY_POSITION_Y", (int) (screenHeight * 0.5 - AppContext2.getContext().getResources().getDimension(R.dimen.control_center_float_icon_offset)));
                floatIconParams.x = (int) (screenWidth * 0.5 - AppContext2.getContext().getResources().getDimension(R.dimen.control_center_float_icon_length) * 0.5);
                floatIconParams.y = (int) (screenHeight * 0.5 - AppContext2.getContext().getResources().getDimension(R.dimen.control_center_float_icon_offset));

                // This must run after the centered x/y are set, because it overwrites the axis
                // fixed to the chosen edge. Only the free axis keeps the centered value, and top
                // mode recomputes x as well.
                updateFloatIconParams();

                // A SecurityException while choosing the window type is caught, so the params are
                // still used for addView below.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !PermissionHelper.isPermissionGranted("android.permission.SYSTEM_ALERT_WINDOW"))) {
                        floatIconParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    } else {
                        floatIconParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                } catch (SecurityException e) {
                    ThrowableExtension.YP(e);
                }
            }
            try {
                // Any failure here, such as a missing overlay permission, is swallowed and
                // floatIconAdded stays false. The next showFloatIcon() call then retries the add
                // with the same view and params.
                windowManager.addView(floatIconView, floatIconParams);
                Logger3.debug("SystemShortcutManager", "windowManager.addView(floatIcon, floatIconParams)");
                floatIconAdded = true;
            } catch (Throwable e) {
                //ignore
            }

            // With the remote value "two", the handle starts at 0.80 alpha and fades to 0.45 after
            // 5000 ms. Otherwise it stays at 0.70. This runs even if addView failed.
            if ("two".equals(RemoteConfig.getString("single", new String[]{"Application", "Modules", "ControlCenter", "SingleColorOrTwo"}))) {
                floatIconView.setAlpha(0.80f);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatIconView.setAlpha(.45f);
                    }
                }, 5000);
            } else {
                floatIconView.setAlpha(0.70f);
            }

        }
    }

    /**
     * This only persists the mode. The field and the window change after refreshPosition() reads
     * it back.
     */
    public void setPositionMode(int positionMode) {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_control_center").putInt("PREF_KEY_POSITION_MODE", positionMode);
    }

    /**
     * The remote default maps "right" to 1, "left" to 2 and "bottom" to 3. Any other string leaves
     * 1, so no remote value selects 4. A mode stored under PREF_KEY_POSITION_MODE takes precedence
     * over the remote default.
     */
    public int loadPositionMode() {
        int positionMode = 1;
        String defaultPos = RemoteConfig.getString("right", new String[]{"Application", "Modules", "ControlCenter", "DefaultPosition"});
        switch (defaultPos) {
            case "right":
                positionMode = 1;
                break;
            case "left":
                positionMode = 2;
                break;
            case "bottom":
                positionMode = 3;
                break;
        }

        int posModel = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_control_center").getInt("PREF_KEY_POSITION_MODE", positionMode);
        return posModel;
    }

    public void refreshPosition() {
        // The default argument calls loadPositionMode(), which reads the same key, so the result
        // is the stored mode or else the remote default. floatIconParams and floatIconView are
        // dereferenced below, so showFloatIcon() must have built them before this is called.
        positionMode = InterProcessPreferences.create(AppContext2.getContext(), "optimizer_control_center").getInt("PREF_KEY_POSITION_MODE", loadPositionMode());
        InterProcessPreferences.create(
                AppContext2.getContext(), "optimizer_control_center").putInt("PREF_KEY_POSITION_X", (int) (screenWidth * 0.5 - AppContext2.getContext().getResources().getDimension(R.dimen.control_center_float_icon_length) * 0.5));
        InterProcessPreferences.create(
                AppContext2.getContext(), "optimizer_control_center").putInt("PREF_KEY_POSITION_Y", (int) (screenHeight * 0.5 - AppContext2.getContext().getResources().getDimension(R.dimen.control_center_float_icon_offset)));

        floatIconParams.y = (int) (screenHeight * 0.5 - AppContext2.getContext().getResources().getDimension(R.dimen.control_center_float_icon_offset));
        floatIconParams.x = (int) (screenWidth * 0.5 - AppContext2.getContext().getResources().getDimension(R.dimen.control_center_float_icon_length) * 0.5);

        updateFloatIconParams();
        // The view is re-laid out only while attached; otherwise the new params take effect at the
        // next addView.
        if (floatIconAdded) {
            windowManager.updateViewLayout(floatIconView, floatIconParams);
        }
        Logger3.debug("SystemShortcutManager", "PREF_KEY_POSITION_X = " + floatIconParams.x);
        Logger3.debug("SystemShortcutManager", "screenWidth = " + screenWidth);
    }

    private void updateFloatIconParams() {
        Logger3.debug("SystemShortcutManager", "updateFloatIconParams");
        // This sets the handle's drawable and its 15 dp thickness along the chosen edge. For mode
        // 1, x = screenWidth pushes the handle to the right edge under TOP|LEFT gravity. Mode 4
        // also centers x: with a width of 150 on 1080 it gets 465. A mode outside 1..4 leaves the
        // view and params unchanged.
        switch (positionMode) {
            case 1:
                Logger3.debug("SystemShortcutManager", "POSITION_MODE_RIGHT");
                floatIconView.setBackgroundDrawable(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.control_center_float_icon_right, null));
                floatIconParams.width = ResourceUtils.dpToPx(15);
                floatIconParams.height = (int) AppContext2.getContext().getResources().getDimension(R.dimen.control_center_float_icon_length);
                floatIconParams.x = screenWidth;
                break;
            case 2:
                Logger3.debug("SystemShortcutManager", "POSITION_MODE_LEFT");
                floatIconView.setBackgroundDrawable(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.control_center_float_icon_left, null));
                floatIconParams.width = ResourceUtils.dpToPx(15);
                floatIconParams.height = (int) AppContext2.getContext().getResources().getDimension(R.dimen.control_center_float_icon_length);
                floatIconParams.x = 0;
                break;
            case 3:
                Logger3.debug("SystemShortcutManager", "POSITION_MODE_BOTTOM");
                floatIconView.setBackgroundDrawable(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.control_center_float_icon_bottom, null));
                floatIconParams.width = (int) AppContext2.getContext().getResources().getDimension(R.dimen.control_center_float_icon_length);
                floatIconParams.height = ResourceUtils.dpToPx(15);
                floatIconParams.y = screenHeight;
                break;
            case 4:
                Logger3.debug("SystemShortcutManager", "POSITION_MODE_TOP");
                floatIconView.setBackgroundDrawable(VectorDrawableCompat.create(AppContext2.getContext().getResources(), R.drawable.control_center_float_icon_top, null));
                floatIconParams.width = (int) AppContext2.getContext().getResources().getDimension(R.dimen.control_center_float_icon_length);
                floatIconParams.height = ResourceUtils.dpToPx(15);
                floatIconParams.y = 0;
                floatIconParams.x = (int) (screenWidth * 0.5 - floatIconParams.width * 0.5);
                break;
        }
    }

    public void hideFloatIcon() {
        if (floatIconAdded) {
            // The removal is synchronous, so the flag and the window state agree as soon as this
            // returns.
            windowManager.removeViewImmediate(floatIconView);
            floatIconAdded = false;
        }
    }

    public void showControlPanel() {
        // The panel's params are built only together with its view. Both are created once and
        // reused on every later show.
        if (!panelShown) {
            if (controlPanelView == null) {
                controlPanelView = new ControlPanelView(AppContext2.getContext(), windowManager);
                controlPanelView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Back is consumed only while the panel is shown. The panel's flags omit
                        // FLAG_NOT_FOCUSABLE and it is made focusable below, so it can receive key
                        // events.
                        if (keyCode == KeyEvent.KEYCODE_BACK && panelShown) {
                            hideControlPanel();
                            showFloatIcon();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                if (panelParams == null) {
                    panelParams = new WindowManager.LayoutParams();
                    panelParams.format = PixelFormat.RGBA_8888;
                    panelParams.gravity = Gravity.TOP | Gravity.LEFT;
                    panelParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    panelParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !PermissionHelper.isPermissionGranted("android.permission.SYSTEM_ALERT_WINDOW"))) {
                        panelParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    } else {
                        panelParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        panelParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    }
                }
            }
            try {
                // On failure panelShown stays false. The refresh, the receiver registration and
                // the event log below still run.
                windowManager.addView(controlPanelView, panelParams);
                panelShown = true;
            } catch (SecurityException | WindowManager.BadTokenException e) {
                //ignore
            }

            controlPanelView.refreshAll();
            controlPanelView.setFocusableInTouchMode(true);

            //寻找Home键
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // The receiver is registered on each show and unregistered in hideControlPanel(),
            // which does so only when panelShown is true.
            AppContext2.getContext().registerReceiver(homeKeyReceiver, filter);

            EventLogger.logEvent("ControlCenter_Page_Viewed");
        }
    }

    public void hideControlPanel() {
        // Removal is skipped unless the panel was shown and built, so extra calls from the back
        // key or the home receiver do nothing.
        if (panelShown && controlPanelView != null) {
            windowManager.removeViewImmediate(controlPanelView);
            panelShown = false;
            controlPanelView.setFocusableInTouchMode(true);

            AppContext2.getContext().unregisterReceiver(homeKeyReceiver);
        }
    }

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");

            // Only the "homekey" reason hides the panel; other reasons for closing system dialogs
            // are ignored.
            if (TextUtils.equals(reason, "homekey")) {
                hideControlPanel();
                showFloatIcon();
            }
        }
    };
}
