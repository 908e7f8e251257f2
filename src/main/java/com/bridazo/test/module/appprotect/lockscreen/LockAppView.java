/*
 * Runs a lock screen laid over another app, asking for a pattern, a PIN or a fingerprint before
 * that app can be used. show() reads the locked app's label, package and background colour from
 * LockProcessor. It then shows either the fingerprint view or the password area. A correct entry
 * tells the UnlockListener after 200 ms, and wrong entries shake the input and count toward an
 * intruder photo. An overflow popup offers forget-password, path hiding, relock settings,
 * do-not-lock, disguise and fingerprint options, and hands the actions that need the user unlocked
 * to the listener's runOnUnlock. Layout percentages change when a layout pass sees a new
 * orientation.
 */
package com.bridazo.test.module.appprotect.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridazo.test.module.appprotect.applockthemes.view.LockPatternThemeView;
import com.bridazo.test.module.appprotect.applockthemes.view.PINIndicatorThemeView;
import com.bridazo.test.module.appprotect.applockthemes.view.PINKeyboardThemeView;
import com.bridazo.test.module.appprotect.fingerprint.FingerprintLockAppView;
import com.bridazo.test.module.appprotect.view.AppLockFullValueView;
import com.bridazo.test.module.appprotect.view.LockPatternView;
import com.bridazo.test.module.appprotect.view.PINIndicatorView;
import com.bridazo.test.module.appprotect.view.PINKeyboardView;
import com.selrotor.booster.R;
import com.selrotor.booster.EventLogger;
import com.selrotor.booster.AppLockController;
import com.selrotor.booster.LockSettings;
import com.selrotor.booster.GoogleAccountHelper;
import com.selrotor.booster.AppLockThemeManager2;
import com.selrotor.booster.AppLockThemeUtil;
import com.selrotor.booster.ThemeResourceCache;
import com.selrotor.booster.DisguiseGuideActivity;
import com.selrotor.booster.AccountSetupActivity;
import com.selrotor.booster.RecoveryResetActivity;
import com.selrotor.booster.LockProcessor;
import com.selrotor.booster.ForgetPasswordActivity;
import com.selrotor.booster.UnlockExemptions;
import com.selrotor.booster.FingerprintSettings;
import com.selrotor.booster.AdHelper;
import com.selrotor.booster.ProtectionFeatures;
import com.selrotor.booster.RelockSettingsActivity;
import com.selrotor.booster.EventLogger;
import com.selrotor.booster.ChargingDetector;
import com.selrotor.booster.PermissionHelper;
import com.selrotor.booster.Logger3;
import com.selrotor.booster.AppContextHolder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every child view is found by id in onFinishInflate, so this class must be inflated from a layout
 * that holds those ids. onFinishInflate must finish before show(), hide() or the menu are used,
 * because they dereference those views without checks.
 */
public class LockAppView extends RelativeLayout {
    /**
     * Null until setOnUnlockSuccessListener is called. onPackageUnlocked and postOnUnlock call it
     * without a null check, so callers either test it first (the menu items) or require it to be
     * set (show() when a disguise is pending).
     */
    private UnlockListener unlockListener;

    /**
     * Callbacks to the host of this view. onPackageUnlock receives the app label (from show() or
     * when disguise is turned on). onPackageLock receives the package name after a correct
     * password or a fingerprint match. onUnlockComplete follows removal from the locked list.
     * runOnUnlock takes the menu actions that are deferred.
     */
    public interface UnlockListener {
        void onPackageUnlock(String pkgName);

        void onPackageLock(String pkgName);

        void onUnlockComplete();

        void runOnUnlock(Runnable runnable);
    }
    private View backgroundView;
    private AppLockFullValueView fullValueView;
    private TextView appNameText;
    private ViewGroup contentContainer;
    private View panelContainer;
    private LockPatternThemeView lockPatternThemeView;
    private PINKeyboardThemeView pinKeyboardThemeView;
    private PINIndicatorThemeView pinIndicatorThemeView;
    private LockPatternView lockPatternView;
    private PINKeyboardView pinKeyboardView;
    private PINIndicatorView pinIndicatorView;
    private AppCompatImageView iconView;
    private AppCompatImageView appIconView;
    private ViewGroup appNameContainer;
    private FrameLayout animationContainer;
    private PresentationPanelArea panelArea;
    private View passwordArea;
    private FingerprintLockAppView fingerprintLockView;
    private SnapSurfaceView snapSurfaceView;
    /**
     * True from show() until hide(). It is read through isUnlocking().
     */
    private AtomicBoolean unlockState;
    private Animation shakeAnimation;
    private View popupAnchor;
    private MenuPopup popupMenu;

    private int backgroundColor;
    private String appName;
    private String packageName;
    /**
     * Holds the value of LockSettings.getLockMode(); bindMenuItems refreshes it each time the
     * popup opens, and the forget-password item switches on it.
     */
    private int lockType;
    private boolean ignoreUnlock;
    private boolean fingerprintEnabled;
    /**
     * Counts fingerprint failures since the last hide(), which resets it to 0; onFingerprintFailed
     * acts on the values 1, 2 and 3. show() may preset it to 2 so that the next failure goes
     * straight to stage 3.
     */
    private int fingerprintStage;
    /**
     * refreshLockState sets this to true on every call. When false, handleOrientationChange would
     * swap the theme's portrait or landscape background.
     */
    private boolean themeUsed;
    private AdHelper themeController;
    /**
     * Wrong entries counted only while intruder selfie is enabled; show() resets it to 0 for each
     * new lock session.
     */
    private int wrongAttempts;
    private AppCompatImageView secondaryImageView;
    private Handler handler;
    /**
     * Stays -1 until the first layout pass. After that it holds the Configuration orientation last
     * handled, which handleOrientationChange compares against to skip passes where nothing
     * changed.
     */
    private int orientationCode = -1;
    private int orientation;

    public LockAppView(Context context) {
        super(context);
        init();
    }

    public LockAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockAppView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The no-argument Handler binds to the looper of the thread running the constructor, so
        // the delayed unlock and reset runnables run on that same (view) thread.
        handler = new Handler();
        unlockState = new AtomicBoolean();
        lockType = LockSettings.getLockMode();

        // The first layout pass records the orientation and, if it is landscape, applies the
        // landscape percentages. Every later pass goes through handleOrientationChange, which
        // returns early unless the orientation differs from orientationCode.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A negative code means no layout has been seen yet. The constructor sets it to -1
                // and this branch replaces it with a real orientation.
                if (orientationCode < 0) {
                    orientation = getResources().getConfiguration().orientation;
                    orientationCode = orientation;

                    Logger3.log("LockLog.LockAppView", "LockAppView() FirstInit initOrientationCode = " + orientation);
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        applyLandscapeLayout();
                    }
                } else {
                    handleOrientationChange();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundView = findViewById(R.id.eu);

        snapSurfaceView = (SnapSurfaceView) findViewById(R.id.pe);
        // The capture view is made visible only by recordFailedAttempt. Both outcomes hide it
        // again, so it stays on screen only for the duration of one capture.
        snapSurfaceView.setOnPhotoTakenListener(new SnapSurfaceView.OnPhotoTakenListener() {
            public void onPhotoTaken(String path) {
                snapSurfaceView.setVisibility(View.INVISIBLE);
            }

            public void onPhotoFailed() {
                snapSurfaceView.setVisibility(View.INVISIBLE);
            }
        });

        appNameContainer = (ViewGroup) findViewById(R.id.b9r);
        appNameText = (TextView) findViewById(R.id.b9s);
        contentContainer = (ViewGroup) findViewById(R.id.b_3);
        panelContainer = findViewById(R.id.bb9);

        lockPatternView = (LockPatternView) findViewById(R.id.a7x);
        pinIndicatorView = (PINIndicatorView) findViewById(R.id.amm);
        pinKeyboardView = (PINKeyboardView) findViewById(R.id.amp);
        // The pattern line is white with alpha 179 of 255, which is about 70 percent opacity.
        lockPatternView.setLineColor(Color.argb(179, 255, 255, 255));
        iconView = (AppCompatImageView) findViewById(R.id.em);
        // Must run after the three pattern and PIN views are found above, because it registers
        // listeners on them.
        setupPatternAndPin();
        passwordArea = findViewById(R.id.ba6);

        popupAnchor = findViewById(R.id.auk);
        // The popup is anchored to popupAnchor, while taps on appIconView open it.
        // rebuildPopupMenu later replaces this instance with one built the same way.
        popupMenu = new MenuPopup(AppContextHolder.getContext(), popupAnchor);
        appIconView = (AppCompatImageView) findViewById(R.id.aul);
        appIconView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                popupMenu.show();
                Logger3.log("LockLog.LockAppView", "onFinishInflate() rightUponClick() show popupMenu");
            }
        });

        panelArea = (PresentationPanelArea) findViewById(R.id.afq);
        panelArea.setFocusable(false);
        // The app-name row fades with the pager. While page 0 is scrolled, its alpha follows the
        // scroll offset (offset 0.3 gives alpha 0.3). On any other page, or once it is selected,
        // the row is fully opaque, and selecting page 0 hides it with alpha 0. refreshLockState
        // applies the same page-0 rule.
        panelArea.setup(AppContextHolder.getContext(), new PresentationPanelArea.PageChangeListener() {
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (position == 0) {
                    appNameContainer.setAlpha(offset);
                    appNameText.setAlpha(offset);
                } else {
                    appNameContainer.setAlpha(1);
                    appNameText.setAlpha(1);
                }
            }

            public void onPageSelected(int position) {
                if (position == 0) {
                    appNameContainer.setAlpha(0);
                    appNameText.setAlpha(0);
                } else {
                    appNameContainer.setAlpha(1);
                    appNameText.setAlpha(1);
                }
            }
        });

        animationContainer = (FrameLayout) findViewById(R.id.a6f);
    }

    /**
     * Should be called before show(), since show() may call onPackageUnlock right away when a
     * disguise is pending.
     */
    public void setOnUnlockSuccessListener(UnlockListener listener) {
        unlockListener = listener;
    }

    public void show() {
        unlockState.set(true);
        wrongAttempts = 0; //清空上一次的错误输入
        // Pulls the current lock target from LockProcessor. backgroundColor comes from
        // getLockFlags() and is later used as a plain colour by applyDefaultTheme and
        // releaseImages.
        appName = LockProcessor.getInstance().getAppLabel();
        packageName = LockProcessor.getInstance().getPackageName2();
        backgroundColor = LockProcessor.getInstance().getLockFlags();

        // initFingerprint must run before refreshLockState. With fingerprint enabled and content
        // shown, refreshLockState calls fingerprintLockView.setVisibility without a null check.
        fingerprintEnabled = FingerprintSettings.isEnabled();
        if (fingerprintEnabled) {
            initFingerprint();
        }
        // When LockProcessor's skip-lock flag is already set, the stage starts at 2, so one more
        // failure reaches stage 3 and falls back to the password area.
        if (fingerprintEnabled && LockProcessor.getInstance().isShowContent()) {
            fingerprintLockView.show(false);
            if (LockProcessor.getInstance().isSkipLock()) {
                fingerprintStage = 2;
            }
        }

        refreshLockState();
        onLayoutPrepared();
        rebuildPopupMenu();
        // When consumeShouldDisguise() returns true, the listener's onPackageUnlock is called at
        // once with the app label, which needs a listener to be set.
        if (LockProcessor.getInstance().consumeShouldDisguise()) {
            onPackageUnlocked(appName);
        }

        EventLogger.logEvent("App_Started");
        EventLogger.logEvent("AppLock_PageUnlock_OnOtherApps_Viewed", "Format", "FloatWindow",
                "WithAccessibility", PermissionHelper.isAccessibilityEnabled() ? "Yes" : "No",
                "NetworkStatus", ChargingDetector.isNetworkAvailable(AppContextHolder.getContext()) ? "Yes" : "No",
                "LockedCount", String.valueOf(LockSettings.getLockedAppCount()));
        // The screen-on event and report are sent only when the controller reports the user
        // present; hide() clears that flag afterwards.
        if (AppLockController.getInstance().isUserPresent()) {
            EventLogger.logEvent("AppLock_ScreenOn_First_Lock_Viewed");
            AppLockController.getInstance().reportScreenOnToFirstLock();
        }
        // reportLockInterval is told whether this package matches the previously stored target,
        // and the current package then becomes the new target. For example, locking package A
        // twice in a row passes true on the second show().
        if (packageName != null) {
            AppLockController.getInstance().reportLockInterval(packageName.equalsIgnoreCase(LockProcessor.getInstance().getTargetAppName()));
            LockProcessor.getInstance().setTargetAppName(packageName);
        }
    }

    /**
     * Ends the lock session. It clears the unlock flag, closes the popup and the fingerprint view
     * (resetting the stage to 0), hides the panel, restores the panel container's translation and
     * alpha, and resets the controller's event time and user-present flag.
     */
    public void hide() {
        unlockState.set(false);
        ignoreUnlock = false;

        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        if (fingerprintLockView != null) {
            fingerprintLockView.hide();
            fingerprintStage = 0;
        }

        panelArea.hide();

        if (themeController != null) {
            themeController.dismiss();
        }
        if (fullValueView != null) {
            panelContainer.setTranslationY(0);
            panelContainer.setAlpha(1);
            panelArea.setVisibility(VISIBLE);
            animationContainer.removeAllViews();
            // The full-value view is released one second later rather than at once. The runnable
            // re-checks the field because it may already have been cleared by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fullValueView != null) {
                        fullValueView.release();
                        fullValueView = null;
                    }
                }
            }, 1000);
        }
        AppLockController.getInstance().resetEventTime();
        AppLockController.getInstance().clearUserPresent();
    }

    /**
     * True only between show() and hide(); backed by an AtomicBoolean.
     */
    public boolean isUnlocking() {
        return unlockState.get();
    }

    public void checkAutoUnlock() {
        if (isUnlocking()) {
            if (!ignoreUnlock && !UnlockExemptions.getInstance().isExempted(packageName)) {
                if (fingerprintEnabled && LockProcessor.getInstance().isShowContent()) {
                    if (orientationCode == Configuration.ORIENTATION_LANDSCAPE) {
                    }
                }
            }
        }
    }

    /**
     * Returns the pager to page 0 and resets the fingerprint layout when that view has been
     * inflated.
     */
    public void resetPanel() {
        panelArea.scrollToPageZero();
        if (fingerprintLockView != null) {
            fingerprintLockView.resetLayout();
        }
    }

    /**
     * Stops any running capture, resets the panel, and then releases the panel area; the view is
     * not expected to be shown again after this.
     */
    public void release() {
        if (snapSurfaceView != null) {
            snapSurfaceView.stopCapture();
        }
        resetPanel();
        panelArea.release();
    }

    /**
     * Called 200 ms after a correct pattern or PIN and when the fingerprint unlock animation ends.
     * It passes the package name to the listener's onPackageLock and does nothing when no listener
     * is set.
     */
    public void notifyUnlocked() {
        if (unlockListener != null) {
            unlockListener.onPackageLock(packageName);
        }
    }

    /**
     * Needs fingerprintLockView, which exists only after initFingerprint has inflated it during a
     * show() with fingerprint enabled.
     */
    public void startFingerprint() {
        fingerprintLockView.startAuthentication();
    }

    /**
     * Replaces the menu with a freshly inflated layout. Items are bound in show(), so the new menu
     * reflects current settings the next time it opens.
     */
    public void rebuildPopupMenu() {
        popupMenu = new MenuPopup(AppContextHolder.getContext(), popupAnchor);
    }

    /**
     * Wraps the overflow PopupWindow. The layout is inflated once per instance, and the item
     * listeners and labels are bound again on every show().
     */
    class MenuPopup {
        View anchorView;
        View hideToggle;
        TextView hideToggleText;
        PopupWindow popupWindow;

        MenuPopup(Context context, View anchorView) {
            this.anchorView = anchorView;
            View root = View.inflate(context, R.layout.p4, null);
            // The final true makes the popup focusable. Together with outside touches and a
            // background drawable, this lets a tap outside the popup close it.
            popupWindow = new PopupWindow(root, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        public void show() {
            // bindMenuItems has to come first because it assigns hideToggle, which the switch
            // below dereferences.
            bindMenuItems();
            // Lock type 101 (the pattern case in refreshLockState) shows the path-hiding toggle,
            // and 102 (the PIN case) hides it. Any other value leaves its visibility unchanged.
            switch (LockSettings.getLockType()) {
                case 101:
                    hideToggle.setVisibility(VISIBLE);
                    break;
                case 102:
                    hideToggle.setVisibility(GONE);
                    break;
            }
            // The negative x offset shifts the popup left of the anchor by the p2 dimension in
            // pixels.
            popupWindow.showAsDropDown(anchorView, -getResources().getDimensionPixelSize(R.dimen.p2), 0);
        }

        public void dismiss() {
            popupWindow.dismiss();
        }

        private void bindMenuItems() {
            lockType = LockSettings.getLockMode();
            View forgetView = popupWindow.getContentView().findViewById(R.id.an6);
            // Mode 1 always offers forget-password. Mode 3 offers it only when protection features
            // and the forget-password setting are both on. Every other mode hides the item.
            switch (lockType) {
                case 1:
                    forgetView.setVisibility(VISIBLE);
                    forgetView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventLogger.logEvent("AppLock_UnlockPage_ForgetPassword_Clicked", "Entrance", "Out");
                            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                            // from an application context rather than an Activity.
                            AppContextHolder.getContext().startActivity(new Intent(AppContextHolder.getContext(), ForgetPasswordActivity.class)
                                    .putExtra("INTENT_EXTRA_POP_FORGET_PASSWORD_HINT_DIALOG", true)
                                    .putExtra("INTENT_EXTRA_LAUNCH_FROM_APPLOCK_OUTSIDE", true)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            popupWindow.dismiss();
                        }
                    });
                    break;
                case 3:
                    if (ProtectionFeatures.isEnabled() && LockSettings.isForgetPasswordEnabled()) {
                        forgetView.setVisibility(VISIBLE);
                        forgetView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventLogger.logEvent("AppLock_UnlockPage_ForgetPassword_Clicked", "Entrance", "Out");
                                // Both conditions are checked again at click time. If either has
                                // turned off since the menu was bound, the click only logs and
                                // dismisses. Otherwise a device with no Google account goes to
                                // account setup, and one with an account goes to recovery reset.
                                if (ProtectionFeatures.isEnabled() && LockSettings.isForgetPasswordEnabled()) {
                                    if (GoogleAccountHelper.getGoogleAccount() == null) {
                                        AppContextHolder.getContext().startActivity(new Intent(AppContextHolder.getContext(),
                                                AccountSetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    } else {
                                        AppContextHolder.getContext().startActivity(new Intent(AppContextHolder.getContext(),
                                                RecoveryResetActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    }
                                }
                                popupWindow.dismiss();
                            }
                        });
                    }
                    break;
                default:
                    forgetView.setVisibility(GONE);
                    break;
            }

            hideToggle = popupWindow.getContentView().findViewById(R.id.an7);
            // Flips the stored path-hidden flag and applies it to the default pattern view and, if
            // it has been inflated, the themed one. The label is swapped to match. hideToggleText
            // is assigned just below, before any click can arrive.
            hideToggle.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (LockSettings.isPatternPathHidden()) {
                        LockSettings.setPatternPathHidden(false);
                        hideToggleText.setText(AppContextHolder.getContext().getString(R.string.c8));
                        lockPatternView.setPathHide(false);
                        if (lockPatternThemeView != null) {
                            lockPatternThemeView.setPathHide(false);
                        }
                    } else {
                        LockSettings.setPatternPathHidden(true);
                        hideToggleText.setText(AppContextHolder.getContext().getString(R.string.cy));
                        lockPatternView.setPathHide(true);
                        if (lockPatternThemeView != null) {
                            lockPatternThemeView.setPathHide(true);
                        }
                    }
                    popupWindow.dismiss();
                }
            });
            hideToggleText = (TextView) popupWindow.getContentView().findViewById(R.id.an8);
            // The label shows string cy while the path is hidden and c8 while it is visible; the
            // click handler above keeps the same pairing.
            if (LockSettings.isPatternPathHidden()) {
                hideToggleText.setText(AppContextHolder.getContext().getString(R.string.cy));
            } else {
                hideToggleText.setText(AppContextHolder.getContext().getString(R.string.c8));
            }

            //添加重锁定到popup的点击事件
            popupWindow.getContentView().findViewById(R.id.an9).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed.
                    // The popup is dismissed and the click logged after the start call.
                    AppContextHolder.getContext().startActivity(new Intent(AppContextHolder.getContext(),
                            RelockSettingsActivity.class).putExtra("INTENT_EXTRA_LAUNCH_FROM_APPLOCK_OUTSIDE", true)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    popupWindow.dismiss();
                    EventLogger.logEvent("AppLock_PageUnlock_OnOthers_Settings_BtnRelock_Clicked");
                }
            });

            //添加不再锁定到popup的点击事件
            popupWindow.getContentView().findViewById(R.id.an4).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // postOnUnlock dereferences the listener without a check, so this test guards
                    // it. With no listener, the app stays locked and only the dismiss and log
                    // happen.
                    if (LockAppView.this.unlockListener != null) {
                        postOnUnlock(new Runnable() {
                            @Override
                            public void run() {
                                //从锁定列表中删除此app
                                LockSettings.removeLockedApp(packageName);
                                // Checked again because the runnable runs later, through the
                                // listener's runOnUnlock.
                                if (LockAppView.this.unlockListener != null) {
                                    LockAppView.this.unlockListener.onUnlockComplete();
                                }
                                Toast.makeText(AppContextHolder.getContext(),
                                        R.string.by, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    popupWindow.dismiss();
                    EventLogger.logEvent("AppLock_PageUnlock_OnOthers_Settings_BtnDoNotLock_Clicked");
                }
            });

            // The label reflects whether this package is disguised right now; the deferred click
            // handler updates it again after toggling.
            if (LockSettings.isAppDisguised(packageName)) {
                ((TextView) popupWindow.getContentView().findViewById(R.id.an3)).setText(R.string.q0);
            } else {
                ((TextView) popupWindow.getContentView().findViewById(R.id.an3)).setText(R.string.q1);
            }

            //添加伪装App点击监听
            final TextView disguiseText = (TextView) popupWindow.getContentView().findViewById(R.id.an3);
            View disguiseItem = popupWindow.getContentView().findViewById(R.id.an2);
            disguiseItem.setVisibility(VISIBLE);
            disguiseItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The event is logged before anything changes, so it records the state the
                    // user is leaving.
                    if (LockSettings.isAppDisguised(packageName)) {
                        EventLogger.logEvent("DisguiseLock_UpperRightDisguise_Clicked", "ItemType", "DisableDisguise");
                    } else {
                        EventLogger.logEvent("DisguiseLock_UpperRightDisguise_Clicked", "ItemType", "EnableDisguise");
                    }

                    if (LockAppView.this.unlockListener != null) {
                        postOnUnlock(new Runnable() {

                            @Override
                            public void run() {
                                // With disguise enabled, the package is toggled in the disguised
                                // list. Adding it also calls onPackageUnlock with the app label.
                                // With disguise off, the guide activity is opened for this package
                                // instead.
                                if (LockSettings.isDisguiseEnabled()) {
                                    if (LockSettings.isAppDisguised(packageName)) {
                                        LockSettings.removeDisguisedApp(packageName);

                                        Toast.makeText(AppContextHolder.getContext(), R.string.py, Toast.LENGTH_SHORT).show();
                                        disguiseText.setText(R.string.q1);
                                    } else {
                                        LockSettings.addDisguisedApp(packageName);
                                        onPackageUnlocked(appName);
                                        Toast.makeText(AppContextHolder.getContext(), R.string.pz, Toast.LENGTH_LONG).show();
                                        disguiseText.setText(R.string.q0);
                                    }
                                } else {
                                    AppContextHolder.getContext().startActivity(new Intent(AppContextHolder.getContext(), DisguiseGuideActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .putExtra("INTENT_EXTRA_DISGUISE_GUIDE_FROM_FLOAT_WINDOW", true)
                                            .putExtra("INTENT_EXTRA_DISGUISE_GUIDE_APP_PACKAGE_NAME", packageName)
                                            .putExtra("INTENT_EXTRA_DISGUISE_ENTRANCE_TYPE", "FloatWindow"));
                                }
                            }
                        });
                    }
                    popupWindow.dismiss();
                }
            });


            View hideContentView = popupWindow.getContentView().findViewById(R.id.an0);
            View disableFingerprintView = popupWindow.getContentView().findViewById(R.id.ana);
            // The hide-content and disable-fingerprint items exist only while the fingerprint view
            // is the active input. In every other case both are hidden.
            if (fingerprintEnabled && LockProcessor.getInstance().isShowContent()) {
                hideContentView.setVisibility(View.VISIBLE);
                disableFingerprintView.setVisibility(View.VISIBLE);
                hideContentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching content off makes refreshLockState show the password area. The
                        // menu is rebuilt so that its next opening no longer lists these two
                        // items.
                        LockProcessor.getInstance().setShowContent(false);
                        refreshLockState();
                        rebuildPopupMenu();
                        popupWindow.dismiss();
                    }
                });

                disableFingerprintView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LockAppView.this.unlockListener != null) {
                            postOnUnlock(new Runnable() {
                                @Override
                                public void run() {
                                    // Both the stored setting and the local flag are cleared, so
                                    // refreshLockState and the rebuilt menu treat fingerprint as
                                    // off at once.
                                    LockSettings.setFingerprintEnabled(false);
                                    fingerprintEnabled = false;
                                    refreshLockState();
                                    rebuildPopupMenu();
                                    EventLogger.logEvent("AppLock_FingerPrint_Closed", "Where", "LockPage", "Format", "FloatWindow");
                                }
                            });
                        }
                        popupWindow.dismiss();
                    }
                });
            } else {
                hideContentView.setVisibility(View.GONE);
                disableFingerprintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callers pass appName, not the package. It needs unlockListener to be set.
     */
    private void onPackageUnlocked(String packageName) {
        unlockListener.onPackageUnlock(packageName);
    }

    /**
     * Hands the runnable to the listener's runOnUnlock. Every caller first checks that the
     * listener is non-null.
     */
    private void postOnUnlock(Runnable runnable) {
        unlockListener.runOnUnlock(runnable);
    }

    private void setupPatternAndPin() {
        lockPatternView.setGestureFinishListener(new LockPatternView.GestureFinishListener() {
            public void onGestureFinish(int index, String password) {
                // A match sets state 2 and calls notifyUnlocked after 200 ms. A mismatch sets
                // state 3, shakes, and counts the attempt. The result is logged at once in both
                // cases.
                if (password.equals(LockSettings.getPatternPassword())) {
                    lockPatternView.setState(2);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            notifyUnlocked();
                        }
                    }, 200);
                    reportUnlockAttempt(true);
                } else {
                    lockPatternView.setState(3);
                    playShakeAnimation();
                    recordFailedAttempt();
                    reportUnlockAttempt(false);
                }
            }
        });

        pinKeyboardView.setOnKeyboardClickListener(new PINKeyboardView.OnKeyboardClickListener() {
            // Non-negative key values are digits to append, and any negative value deletes the
            // last digit.
            public void onKeyClick(int i) {
                if (i >= 0) {
                    pinIndicatorView.addDigit(i);
                } else {
                    pinIndicatorView.removeDigit();
                }
            }
        });

        pinIndicatorView.setOnPINFinishedListener(new PINIndicatorView.OnPINFinishedListener() {
            public void onPINFinished(String pin) {
                // On a mismatch, the default PIN indicator is cleared by the shake animation's end
                // listener rather than here.
                if (pin.equals(LockSettings.getPinPassword())) {
                    pinIndicatorView.setState(2);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            notifyUnlocked();
                            pinIndicatorView.reset();
                        }
                    }, 200);
                    reportUnlockAttempt(true);
                } else {
                    pinIndicatorView.setState(3);
                    playShakeAnimation();
                    recordFailedAttempt();
                    reportUnlockAttempt(false);
                }
            }
        });
    }

    /**
     * Wires the themed views the same way as setupPatternAndPin. It runs only once the theme stub
     * has been inflated in applyThemeFromConfig, since those fields are null before that.
     */
    private void setupThemeListeners() {
        lockPatternThemeView.setGestureFinishListener(new LockPatternThemeView.GestureFinishListener() {
            public void onGestureFinish(int index, String password) {
                if (password.equals(LockSettings.getPatternPassword())) {
                    lockPatternThemeView.setState(2);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            notifyUnlocked();
                        }
                    }, 200);
                    reportUnlockAttempt(true);
                } else {
                    lockPatternThemeView.setState(3);
                    playShakeAnimation();
                    recordFailedAttempt();
                    reportUnlockAttempt(false);
                }
            }
        });

        pinKeyboardThemeView.setOnKeyboardClickListener(new PINKeyboardThemeView.OnKeyboardClickListener() {
            public void onKeyClick(int i) {
                if (i >= 0) {
                    Logger3.log("LockLog.LockAppView", "onKeyboardClick() i > 0");
                    pinIndicatorThemeView.addDigit(i);
                } else {
                    Logger3.log("LockLog.LockAppView", "onKeyboardClick() i < 0");
                    pinIndicatorThemeView.removeDigit();
                }
            }
        });

        pinIndicatorThemeView.setOnPINFinishedListener(new PINIndicatorThemeView.OnPINFinishedListener() {
            public void onPINFinished(String pin) {
                if (pin.equals(LockSettings.getPinPassword())) {
                    pinIndicatorThemeView.setState(2);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            notifyUnlocked();
                            pinIndicatorThemeView.reset();
                        }
                    }, 200);
                    reportUnlockAttempt(true);
                } else {
                    pinIndicatorThemeView.setState(3);
                    playShakeAnimation();
                    // The themed indicator is cleared 200 ms after a wrong PIN, because the
                    // shake's end listener resets only the default indicator.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            pinIndicatorThemeView.reset();
                        }
                    }, 200);
                    recordFailedAttempt();
                    reportUnlockAttempt(false);
                }
            }
        });
    }

    /**
     * A ViewStub leaves the hierarchy once inflated, so findViewById returns null on later calls.
     * The fingerprint view is therefore inflated and wired only on the first show() with
     * fingerprint enabled, and reused after that.
     */
    private void initFingerprint() {
        ViewStub stub = (ViewStub) findViewById(R.id.bby);
        if (stub != null) {
            stub.inflate();
            fingerprintLockView = (FingerprintLockAppView) findViewById(R.id.a3v);
            fingerprintLockView.setFingerprintListener(new FingerprintLockAppView.AppViewFingerprintListener() {
                @Override
                public void onUnlockAnimationEnd() {
                    notifyUnlocked();
                }

                @Override
                public void onFailure() {
                    onFingerprintFailed();
                }

                @Override
                public void onRetry() {
                    // A retry request does the same as the third failure: it stops scanning, drops
                    // to the password area, rebuilds the menu and shows the po message.
                    fingerprintLockView.stopAuthentication();
                    LockProcessor.getInstance().setShowContent(false);
                    refreshLockState();
                    rebuildPopupMenu();

                    Toast.makeText(AppContextHolder.getContext(), R.string.po, Toast.LENGTH_SHORT).show();
                }
            });
            fingerprintLockView.setVisibility(VISIBLE);
        }
    }

    private void refreshLockState() {
        // Because this is set to true just before the test, applyDefaultTheme is the branch that
        // runs.
        themeUsed = true;

        if (themeUsed) {
            applyDefaultTheme();
        } else {
            applyThemeFromConfig();
        }

        // With fingerprint enabled and content shown, only the fingerprint view is visible and the
        // name row is opaque. Otherwise the password area is shown, and the name row's alpha
        // follows the pager page, as in the page listener.
        if (fingerprintEnabled && LockProcessor.getInstance().isShowContent()) {
            fingerprintLockView.setVisibility(VISIBLE);
            passwordArea.setVisibility(View.GONE);
            appNameContainer.setAlpha(1);
        } else {
            if (fingerprintLockView != null) {
                fingerprintLockView.setVisibility(View.GONE);
            }
            passwordArea.setVisibility(VISIBLE);
            if (panelArea.getAdsPagerCurrentItem() == 0) {
                appNameContainer.setAlpha(0);
            } else {
                appNameContainer.setAlpha(1);
            }

            Drawable drawable = null;
            try {
                // getApplicationIcon throws NameNotFoundException for a package that is not
                // installed. The drawable then stays null and is passed on to setAppIcon as null.
                drawable = AppContextHolder.getContext().getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            panelArea.setAppIcon(drawable, appName);

            if (themeUsed) {
                // Type 101 shows the pattern view and hides the PIN views; type 102 does the
                // reverse and clears any partial PIN. Any other type leaves visibility unchanged.
                switch (LockSettings.getLockType()) {
                    case 101:
                        lockPatternView.setVisibility(VISIBLE);
                        pinKeyboardView.setVisibility(INVISIBLE);
                        pinIndicatorView.setVisibility(INVISIBLE);
                        if (LockSettings.isPatternPathHidden()) {
                            lockPatternView.setPathHide(true);
                        }
                        break;
                    case 102:
                        lockPatternView.setVisibility(INVISIBLE);
                        pinKeyboardView.setVisibility(VISIBLE);
                        pinIndicatorView.setVisibility(VISIBLE);
                        pinIndicatorView.reset();
                        break;
                }
            } else {
                switch (LockSettings.getLockType()) {
                    case 101:
                        lockPatternThemeView.setVisibility(VISIBLE);
                        pinKeyboardThemeView.setVisibility(INVISIBLE);
                        pinIndicatorThemeView.setVisibility(INVISIBLE);
                        if (LockSettings.isPatternPathHidden()) {
                            lockPatternThemeView.setPathHide(true);
                        }
                        break;
                    case 102:
                        lockPatternThemeView.setVisibility(INVISIBLE);
                        pinKeyboardThemeView.setVisibility(VISIBLE);
                        pinIndicatorThemeView.setVisibility(VISIBLE);
                        pinIndicatorThemeView.reset();
                        break;
                }
            }

        }
    }

    /**
     * Drops drawables from the themed and default views. The background loses its drawable but
     * gets the plain backgroundColor back, so it is not left empty.
     */
    public void releaseImages() {
        if (lockPatternThemeView != null) {
            lockPatternThemeView.clear();
        }

        if (pinKeyboardThemeView != null) {
            pinKeyboardThemeView.clear();
        }

        if (pinIndicatorThemeView != null) {
            pinIndicatorThemeView.clear();
        }

        if (backgroundView != null) {
            backgroundView.setBackgroundDrawable(null);
            backgroundView.setBackgroundColor(backgroundColor);
        }

        if (iconView != null) {
            iconView.setImageDrawable(null);
        }

        if (appIconView != null) {
            appIconView.setImageDrawable(null);
        }

        if (secondaryImageView != null) {
            secondaryImageView.setImageDrawable(null);
        }
    }

    /**
     * Hides the themed views when they have been inflated, then applies the stored colour and
     * built-in icons. The name row is hidden when the app label is null or empty.
     */
    private void applyDefaultTheme() {
        if (lockPatternThemeView != null) {
            lockPatternThemeView.setVisibility(GONE);
        }
        if (pinIndicatorThemeView != null) {
            pinIndicatorThemeView.setVisibility(GONE);
        }
        if (pinKeyboardThemeView != null) {
            pinKeyboardThemeView.setVisibility(GONE);
        }
        backgroundView.setBackgroundColor(backgroundColor);
        iconView.setImageResource(R.mipmap.r);
        appIconView.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.a3f, null));
        if (TextUtils.isEmpty(appName)) {
            appNameContainer.setVisibility(GONE);
        } else {
            appNameContainer.setVisibility(VISIBLE);
            appNameText.setText(appName);
        }

        panelArea.setAppNameColor(getResources().getColor(R.color.qm));
    }

    /**
     * Inflates the theme stub on first use, hides the default input views, and applies the theme
     * config to the views for the current lock type. Backgrounds, icons and name colours come from
     * the same config.
     */
    private void applyThemeFromConfig() {
        ViewStub stub = (ViewStub) findViewById(R.id.bbz);
        if (stub != null) {
            stub.inflate();
            lockPatternThemeView = (LockPatternThemeView) findViewById(R.id.a7w);
            pinIndicatorThemeView = (PINIndicatorThemeView) findViewById(R.id.amn);
            pinKeyboardThemeView = (PINKeyboardThemeView) findViewById(R.id.amq);
            setupThemeListeners();
        }

        pinIndicatorView.setVisibility(GONE);
        pinKeyboardView.setVisibility(GONE);
        lockPatternView.setVisibility(GONE);
        ThemeResourceCache themeConfig = AppLockThemeManager2.getInstance().getThemeConfig();
        switch (LockSettings.getLockType()) {
            case 101:
                lockPatternThemeView.applyTheme(themeConfig);
                break;
            case 102:
                pinIndicatorThemeView.applyTheme(themeConfig);
                pinKeyboardThemeView.applyTheme(themeConfig);
                break;
        }
        backgroundView.setBackgroundDrawable(themeConfig.getPortraitBackground());
        iconView.setImageDrawable(themeConfig.getDefaultIcon());
        appIconView.setImageDrawable(themeConfig.getBannerDrawable());
        if (TextUtils.isEmpty(appName)) {
            appNameContainer.setVisibility(GONE);
        } else {
            appNameContainer.setVisibility(VISIBLE);
            appNameText.setTextColor(themeConfig.getItemCount());
            appNameText.setText(appName);
        }

        panelArea.setAppNameColor(themeConfig.getIconPadding());
        EventLogger.logEvent("AppLock_ThemesPageUnlock_OnOtherApps_Viewed", "Themesinusing", AppLockThemeUtil.extractThemeSuffix(themeConfig.getPackageName()));
    }

    /**
     * Counts only while intruder selfie is enabled, and captures only when the count equals the
     * configured number. With 3, the third wrong entry shows the capture view and a fourth does
     * not, until show() resets the count.
     */
    private void recordFailedAttempt() {
        if (LockSettings.isIntruderSelfieEnabled()) {
            wrongAttempts++;
            if (wrongAttempts == LockSettings.getIntruderSelfieAttempts()) {
                // The package name is set before the view becomes visible, so the capture is
                // tagged with the locked app.
                snapSurfaceView.setIntrudePackageName(packageName);
                snapSurfaceView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * First failure: default hint. Second failure: LockProcessor's skip-lock flag is set and the
     * retry hint is shown. Third failure: falls back to the password area. Further failures only
     * shake, since the stage keeps rising past 3.
     */
    private void onFingerprintFailed() {
        playShakeAnimation();
        fingerprintStage++;
        if (fingerprintStage == 1) {
            fingerprintLockView.showDefaultHint();
        } else if (fingerprintStage == 2) {
            LockProcessor.getInstance().setSkipLock(true);
            fingerprintLockView.showRetryHint();
        } else if (fingerprintStage == 3) {
            fingerprintLockView.stopAuthentication();
            LockProcessor.getInstance().setShowContent(false);
            refreshLockState();
            rebuildPopupMenu();
            Toast.makeText(AppContextHolder.getContext(), R.string.po, Toast.LENGTH_SHORT).show();
        }
    }

    private void playShakeAnimation() {
        // The animation is loaded once and reused. Its end listener always clears the default PIN
        // indicator, whichever input was shaken.
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.a7);
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    pinIndicatorView.reset();
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // The shake plays only while the password area is shown, that is without fingerprint or
        // with content hidden. On page 0 the panel shakes; on other pages the app name and
        // content shake.
        if (!(fingerprintEnabled && LockProcessor.getInstance().isShowContent())) {
            if (panelArea.getAdsPagerCurrentItem() == 0) {
                panelArea.playAnimation(shakeAnimation);
            } else {
                appNameContainer.startAnimation(shakeAnimation);
                contentContainer.startAnimation(shakeAnimation);
            }
        }
    }

    private void onLayoutPrepared() {

    }

    /**
     * With orientationCode still -1 before the first layout, the status is logged as Portrait,
     * because only an exact landscape value gives Landscape.
     */
    private void reportUnlockAttempt(boolean success) {
        if (success) {
            EventLogger.logEvent("AppLock_PageUnlockOnOtherApp_InputPassword", "InputResult", "Right", "Status", orientationCode == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");
        } else {
            EventLogger.logEvent("AppLock_PageUnlockOnOtherApp_InputPassword", "InputResult", "Wrong", "Status", orientationCode == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");
        }
    }

    /**
     * Applied only on the first layout when it is landscape. The panel area's top margin of 0.1113
     * plus height of 0.7774 leaves 0.1113 below, which centres it vertically. The panel container
     * starts at 48 percent and is 50 percent wide.
     */
    private void applyLandscapeLayout() {
        Logger3.log("LockLog.LockAppView", "handleInitFromLandscape()");
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) panelArea.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();
        info.widthPercent = 0.5f;
        info.heightPercent = 0.7774f;
        info.topMarginPercent = 0.1113f;
        panelArea.setLayoutParams(layoutParams);

        layoutParams = (PercentRelativeLayout.LayoutParams) panelContainer.getLayoutParams();
        info = layoutParams.getPercentLayoutInfo();
        info.widthPercent = 0.5f;
        info.heightPercent = 1f;
        info.leftMarginPercent = 0.48f;
        panelContainer.setLayoutParams(layoutParams);
    }

    /**
     * Returns early unless the orientation differs from orientationCode, so repeated layout passes
     * do not reset the layout params. The new orientation is stored before the params are changed.
     */
    private void handleOrientationChange() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (orientationCode == currentOrientation) {
            Logger3.log("LockLog.LockAppView", "handleOrientationChanged() The Orientation did not changed, Return!");
            return;
        } else {
            orientationCode = currentOrientation;
            Logger3.log("LockLog.LockAppView", "handleOrientationChanged() orientationCode = " + orientationCode);

            PercentRelativeLayout.LayoutParams layoutParams = null;
            PercentLayoutHelper.PercentLayoutInfo info;
            switch (orientationCode) {
                // Portrait gives the panel area full width at 48.8 percent height with no top
                // margin, and the panel container full width at 56 percent height with no left
                // margin.
                case Configuration.ORIENTATION_PORTRAIT:
                    layoutParams = (PercentRelativeLayout.LayoutParams) panelArea.getLayoutParams();
                    info = layoutParams.getPercentLayoutInfo();
                    info.widthPercent = 1f;
                    info.heightPercent = 0.488f;
                    info.topMarginPercent = 0.0f;
                    panelArea.setLayoutParams(layoutParams);

                    layoutParams = (PercentRelativeLayout.LayoutParams) panelContainer.getLayoutParams();
                    info = layoutParams.getPercentLayoutInfo();
                    info.widthPercent = 1f;
                    info.heightPercent = 0.56f;
                    info.leftMarginPercent = 0.0f;
                    panelContainer.setLayoutParams(layoutParams);

                    if (!themeUsed) {
                        ThemeResourceCache themeConfig = AppLockThemeManager2.getInstance().getThemeConfig();
                        backgroundView.setBackgroundDrawable(themeConfig.getPortraitBackground());
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    layoutParams = (PercentRelativeLayout.LayoutParams) panelArea.getLayoutParams();
                    info = layoutParams.getPercentLayoutInfo();
                    // The landscape values for the panel area depend on
                    // GoogleAccountHelper.isDarkBackground().
                    if (GoogleAccountHelper.isDarkBackground()) {
                        info.widthPercent = 0.57f;
                        info.heightPercent = 1f;
                        info.topMarginPercent = 0.0f;
                    } else {
                        info.widthPercent = 0.52f;
                        info.heightPercent = 0.7774f;
                        info.topMarginPercent = 0.1113f;
                    }
                    panelArea.setLayoutParams(layoutParams);

                    // In landscape the panel container fills the right half, from a 50 percent
                    // left margin to the edge, with a 6 percent top margin.
                    layoutParams = (PercentRelativeLayout.LayoutParams) panelContainer.getLayoutParams();
                    info = layoutParams.getPercentLayoutInfo();
                    info.widthPercent = 0.5f;
                    info.heightPercent = 1f;
                    info.leftMarginPercent = 0.5f;
                    info.topMarginPercent = 0.06f;
                    panelContainer.setLayoutParams(layoutParams);

                    if (!themeUsed) {
                        ThemeResourceCache themeConfig = AppLockThemeManager2.getInstance().getThemeConfig();
                        backgroundView.setBackgroundDrawable(themeConfig.getLandscapeBackground());
                    }
                    break;
            }
        }
    }
}
