/*
 * Shows a lock screen over another app and unlocks it only when the user draws the stored pattern
 * or enters the stored PIN. onCreate binds the views, wires the input listeners and builds the
 * popup settings menu. onStart loads the locked package, its label and its color from the
 * LockProcessor singleton, then redraws the screen and menu. A matching input calls
 * onUnlockSucceed after a short delay, which notifies LockProcessor and sends the task to the
 * back; a wrong input shakes the screen and counts toward the intruder photo. Menu actions that
 * change settings run only after the identity overlay reports success, and onStop dismisses
 * dialogs and overlays so the next show starts clean.
 */
package com.selrotor.booster;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bridazo.test.module.appprotect.applockthemes.view.LockPatternThemeView;
import com.bridazo.test.module.appprotect.applockthemes.view.PINIndicatorThemeView;
import com.bridazo.test.module.appprotect.applockthemes.view.PINKeyboardThemeView;
import com.bridazo.test.module.appprotect.disguise.DisguiseAppView;
import com.bridazo.test.module.appprotect.disguise.SlideBarView;
import com.bridazo.test.module.appprotect.fingerprint.FingerprintLockAppView;
import com.bridazo.test.module.appprotect.lockscreen.PresentationPanelArea;
import com.bridazo.test.module.appprotect.lockscreen.SnapSurfaceView;
import com.bridazo.test.module.appprotect.settings.IdentifyView;
import com.bridazo.test.module.appprotect.view.AppLockFullValueView;
import com.bridazo.test.module.appprotect.view.LockPatternView;
import com.bridazo.test.module.appprotect.view.PINIndicatorView;
import com.bridazo.test.module.appprotect.view.PINKeyboardView;

/**
 * The fields hold state shared by the lifecycle callbacks, the input listeners and the menu
 * handler, so each of them must be set before the code that reads it.
 */
public class LockAppActivity extends BaseBoosterActivity {

    /**
     * Every Logger3 debug message in this activity uses this tag.
     */
    private static final String TAG_LOCK_LOG = "LockLog.LockAppActivity";

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so posted runnables may touch views. It drives the 200 ms unlock delays,
     * the delayed release in onStop and runAfterDelay.
     */
    private Handler handler = new Handler();
    /**
     * runAfterDelay uses this as its reference time. Starting at 0 makes the elapsed time huge, so
     * work runs at once.
     */
    private long lastActionTime = 0;
    private boolean pendingFlag = false;

    private View rootView;
    private SnapSurfaceView snapSurface;
    private ViewGroup appNameContainer;
    private TextView appNameText;
    private ViewGroup secondaryContainer;
    private AppCompatImageView backgroundImage;
    private AppCompatImageView lockIconView;
    private LockPatternView patternView;
    private PINIndicatorView pinIndicator;
    private PINKeyboardView pinKeyboard;
    private LockPatternThemeView themePatternView;
    private PINIndicatorThemeView themePinIndicator;
    private PINKeyboardThemeView themePinKeyboard;
    private View overlayView;
    private View passwordContainer;
    private FrameLayout contentContainer;
    private PresentationPanelArea adsPager;
    private FrameLayout identifyContainer;
    private FrameLayout disguiseContainer;
    private FingerprintLockAppView fingerprintView;

    /**
     * The code knows two values: 101 shows the pattern view and 102 shows the PIN keyboard and
     * indicator. Other values leave both as they are.
     */
    private int lockType;
    /**
     * Comes from LockProcessor.getLockFlags in onStart. The same value colors the root background
     * and is used to restore the status bar whenever the identify or disguise overlay closes.
     */
    private int statusBarColor;
    /**
     * True from onStart until onStop, moveTaskToBack or finishWithTransition. moveTaskToBack acts
     * only while it is true, which stops a second call from moving the task again.
     */
    private boolean isForeground;
    private boolean isStopping;
    /**
     * When true and LockProcessor reports content shown, the fingerprint view replaces the
     * password input, the fingerprint menu items appear and shaking is skipped.
     */
    private boolean useFingerprint;
    private Animation shakeAnimation;
    private PopupMenu toolbarHelper;
    private DisguiseAppView disguiseView;
    private IdentifyView identifyView;
    private MenuItem patternVisibleItem;
    private MenuItem disguiseMenuItem;
    private MenuItem fingerprintItem;
    private MenuItem fingerprintOffItem;
    /**
     * Reloaded from LockProcessor in every onStart, because the same activity instance can be
     * shown again for a different package.
     */
    private String lockedPackage;
    private String packageLabel;
    /**
     * The menu handler reads this snapshot. updateForgetPasswordItem reloads it each time the menu
     * opens, so the handler sees the mode that was current when the menu was shown.
     */
    private int lockMode;
    /**
     * Reset to 0 in onStart. It grows only while intruder selfie is enabled.
     */
    private int failedAttempts;
    private int fingerprintState;
    /**
     * Holds the first-unlock tip dialog so its button can dismiss it and onStop can close it.
     */
    private Dialog confirmDialog;
    private Dialog alertDialog;
    /**
     * When set, onStop restores the overlay view and releases this view one second later.
     */
    private AppLockFullValueView fullValueView;
    private AdHelper adHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with LockProcessor. onDestroy unregisters it.
        LockProcessor.getInstance().registerLockActivity(this);
        // lockType is read only here, so a changed lock type takes effect only when the activity
        // is created again.
        lockType = LockSettings.getLockType();
        // The layout has to be set before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.cj);

        AdsManager2.getInstance().setCurrentActivity(this);
        AdEvents.flushEvents();

        rootView = findViewById(R.id.eu);
        snapSurface = (SnapSurfaceView) findViewById(R.id.pe);
        // Photo success and photo failure both hide the surface, so it stays visible only while a
        // capture is in progress.
        snapSurface.setOnPhotoTakenListener(new SnapSurfaceView.OnPhotoTakenListener() {
            @Override
            public void onPhotoTaken(String path) {
                snapSurface.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPhotoFailed() {
                snapSurface.setVisibility(View.INVISIBLE);
            }
        });
        appNameContainer = (ViewGroup) findViewById(R.id.b9r);
        appNameText = (TextView) findViewById(R.id.b9s);
        secondaryContainer = (ViewGroup) findViewById(R.id.b_3);
        backgroundImage = (AppCompatImageView) findViewById(R.id.em);
        overlayView = findViewById(R.id.bb9);
        patternView = (LockPatternView) findViewById(R.id.a7x);
        pinIndicator = (PINIndicatorView) findViewById(R.id.amm);
        pinKeyboard = (PINKeyboardView) findViewById(R.id.amp);
        // Alpha 179 of 255 draws the pattern lines in white at about 70 percent opacity.
        patternView.setLineColor(Color.argb(179, 255, 255, 255));

        // The listeners use patternView, pinIndicator and pinKeyboard, so this call must come
        // after they are assigned above.
        setupUnlockListeners();

        passwordContainer = findViewById(R.id.ba6);
        identifyContainer = (FrameLayout) findViewById(R.id.aa_);
        disguiseContainer = (FrameLayout) findViewById(R.id.a1p);
        // The popup is anchored to a toolbar view. It appears only when lockIconView is clicked.
        toolbarHelper = new PopupMenu(LockAppActivity.this, findViewById(R.id.auk));
        Menu menu = toolbarHelper.getMenu();
        toolbarHelper.getMenuInflater().inflate(R.menu.h, menu);
        // The handler and updateMenuVisibility change the titles and visibility of these items, so
        // they keep references to them.
        patternVisibleItem = menu.findItem(R.id.afl);
        disguiseMenuItem = menu.findItem(R.id.afi);
        fingerprintItem = menu.findItem(R.id.afh);
        fingerprintOffItem = menu.findItem(R.id.afn);
        lockMode = LockSettings.getLockMode();
        toolbarHelper.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Every case ends with break or return true, so the listener always returns true
                // and the click is consumed.
                switch (menuItem.getItemId()) {
                    case R.id.afh: {
                        // Needs no identity check. It clears showContent, so refreshLockView takes
                        // the password branch and the fingerprint items are hidden.
                        LockProcessor.getInstance().setShowContent(false);
                        refreshLockView();
                        updateMenuVisibility();
                        break;
                    }
                    case R.id.afi: {
                        Logger3.d(TAG_LOCK_LOG, "LockAppActivity onMenuItemClick() item: disguise_this_app");
                        // The toggle runs only after the identify overlay reports success. Cancel
                        // does nothing.
                        showIdentifyView(new Runnable() {
                            @Override
                            public void run() {
                                // With the disguise feature on, the action flips this package in
                                // or out of the disguised set and sets the menu title to match.
                                // With it off, the action opens the guide screen instead.
                                if (LockSettings.isDisguiseEnabled()) {
                                    if (LockSettings.isAppDisguised(lockedPackage)) {
                                        LockSettings.removeDisguisedApp(lockedPackage);
                                        Toast.makeText(AppContext2.getContext(), R.string.py, Toast.LENGTH_SHORT).show();
                                        disguiseMenuItem.setTitle(R.string.q1);
                                    } else {
                                        LockSettings.addDisguisedApp(lockedPackage);
                                        showDisguiseView(packageLabel);
                                        Toast.makeText(AppContext2.getContext(), R.string.pz, Toast.LENGTH_LONG).show();
                                        disguiseMenuItem.setTitle(R.string.q0);
                                    }
                                } else {
                                    runAfterDelay(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(new Intent(LockAppActivity.this, DisguiseGuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .putExtra("INTENT_EXTRA_DISGUISE_GUIDE_FROM_FLOAT_WINDOW", true)
                                                    .putExtra("INTENT_EXTRA_DISGUISE_GUIDE_APP_PACKAGE_NAME", lockedPackage)
                                                    .putExtra("INTENT_EXTRA_DISGUISE_ENTRANCE_TYPE", "FloatWindow"));
                                        }
                                    });
                                }
                            }
                        });
                        // This runs at click time, before the identify runnable, so it logs the
                        // state before the toggle: an app that is currently disguised is logged as
                        // DisableDisguise.
                        if (LockSettings.isAppDisguised(lockedPackage)) {
                            EventLogger.logEvent("DisguiseLock_UpperRightDisguise_Clicked", "ItemType", "DisableDisguise");
                        } else {
                            EventLogger.logEvent("DisguiseLock_UpperRightDisguise_Clicked", "ItemType", "EnableDisguise");
                        }
                        break;
                    }
                    case R.id.afj: {
                        Logger3.d(TAG_LOCK_LOG, "LockAppActivity onMenuItemClick() item: do_not_lock_this_app");
                        showIdentifyView(new Runnable() {
                            @Override
                            public void run() {
                                // Removes the package from the locked list and hides the lock
                                // screen without calling notifyUnlockSuccess.
                                LockSettings.removeLockedApp(lockedPackage);
                                moveTaskToBack(true);
                                Toast.makeText(AppContext2.getContext(), R.string.by, Toast.LENGTH_SHORT).show();
                            }
                        });
                        EventLogger.logEvent("AppLock_PageUnlock_OnOthers_Settings_BtnDoNotLock_Clicked");
                        break;
                    }
                    case R.id.afk: {
                        Logger3.d(TAG_LOCK_LOG, "LockAppActivity onMenuItemClick() item: forget_password");
                        EventTracker.logEvent("AppLock_UnlockPage_ForgetPassword_Clicked", "Entrance", "Out");
                        // Modes 1 and 3 return true straight from their cases. Any other mode
                        // reaches the break and does nothing.
                        switch (lockMode) {
                            case 1: {
                                // Mode 1 needs a Google account. Without one it only shows an
                                // alert.
                                final Account account = GoogleAccountHelper.getGoogleAccount();
                                if (account != null) {
                                    if (ProtectionFeatures.isAccountRecoveryAvailable() && LockSettings.isForgetPasswordEnabled()) {
                                        // runAfterDelay may start RecoveryResetActivity right
                                        // away. The confirmation dialog below is then shown as
                                        // well.
                                        runAfterDelay(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppContext2.getContext().startActivity(new Intent(AppContext2.getContext(), RecoveryResetActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                            }
                                        });
                                        showDialog(new AlertDialog.Builder(LockAppActivity.this).setTitle(R.string.qg).setMessage(R.string.qe).setPositiveButton(R.string.jz, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // This package is marked as temporarily unlocked
                                                    // before the credential confirmation is requested.
                                                    LockSettings.setTemporaryUnlockedPackage("com.google.android.gms");
                                                    // Passing this activity lets AccountManager launch
                                                    // the confirmation screen itself. The null handler
                                                    // makes the callback run on the main thread.
                                                    AccountManager.get(LockAppActivity.this).confirmCredentials(account, new Bundle(),
                                                            LockAppActivity.this, new AccountManagerCallback<Bundle>() {
                                                                @Override
                                                                public void run(AccountManagerFuture<Bundle> future) {
                                                                    boolean isSuccess = false;
                                                                    String errorMessage = "";
                                                                    try {
                                                                        // getResult throws if the request was cancelled or
                                                                        // failed. In that case isSuccess stays false and the
                                                                        // exception text is kept for the check below.
                                                                        isSuccess = future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                                                                    } catch (Exception e) {
                                                                        ThrowableExtension.printStackTrace(e);
                                                                        errorMessage = e.toString();
                                                                    }
                                                                    if (isSuccess) {
                                                                        runAfterDelay(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // Request code 4444 is the one onActivityResult
                                                                                // checks.
                                                                                startActivityForResult(new Intent(LockAppActivity.this,
                                                                                        ResetPasswordActivity.class), 4444);
                                                                            }
                                                                        });
                                                                    } else {
                                                                        // An alert appears only for failures whose text
                                                                        // contains "no network". Every other failure ends
                                                                        // silently.
                                                                        if (errorMessage.contains("no network")) {
                                                                            showAlertDialog(getString(R.string.q8),
                                                                                    getString(R.string.q7),
                                                                                    getString(R.string.a0h), null);
                                                                        }
                                                                    }
                                                                }
                                                            }, null);
                                                } catch (Exception e) {
                                                    ThrowableExtension.printStackTrace(e);
                                                }
                                                // The dialog is dismissed whether or not the request
                                                // threw.
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(R.string.qf, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create());
                                    }
                                } else {
                                    showAlertDialog(getString(R.string.q_), getString(R.string.q9),
                                            getString(R.string.a0h), null);
                                }
                                return true;
                            }
                            case 3: {
                                // Mode 3 acts only when recovery is available and enabled. Without
                                // a Google account it opens account setup; with one it opens the
                                // reset screen.
                                if (ProtectionFeatures.isAccountRecoveryAvailable() && LockSettings.isForgetPasswordEnabled()) {
                                    if (GoogleAccountHelper.getGoogleAccount() == null) {
                                        runAfterDelay(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppContext2.getContext().startActivity(new Intent(AppContext2.getContext(), AccountSetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                            }
                                        });
                                    } else {
                                        runAfterDelay(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppContext2.getContext().startActivity(new Intent(AppContext2.getContext(), RecoveryResetActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                            }
                                        });
                                    }
                                }
                                return true;
                            }
                        }
                        break;
                    }
                    case R.id.afl: {
                        Logger3.d(TAG_LOCK_LOG, "LockAppActivity onMenuItemClick() item: pattern_visible");
                        // Flips the stored hidden-path flag and applies the new state to the
                        // title, the plain pattern view and, if it was inflated, the themed
                        // pattern view.
                        boolean isHiddenMode = LockSettings.isPatternPathHidden();
                        if (isHiddenMode) {
                            patternVisibleItem.setTitle(R.string.c8);
                            LockSettings.setPatternPathHidden(false);
                            patternView.setPathHide(false);
                            if (themePatternView != null) {
                                themePatternView.setPathHide(false);
                            }
                        } else {
                            LockSettings.setPatternPathHidden(true);
                            patternVisibleItem.setTitle(R.string.cy);
                            patternView.setPathHide(true);
                            if (themePatternView != null) {
                                themePatternView.setPathHide(true);
                            }
                        }
                        break;
                    }
                    case R.id.afm: {
                        Logger3.d(TAG_LOCK_LOG, "LockAppActivity onMenuItemClick() item: re_lock_settings");
                        // The event is logged inside the runnable, so it is recorded when the
                        // settings screen actually launches.
                        runAfterDelay(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(LockAppActivity.this, RelockSettingsActivity.class)
                                        .putExtra("INTENT_EXTRA_LAUNCH_FROM_APPLOCK_OUTSIDE", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                EventLogger.logEvent("AppLock_PageUnlock_OnOthers_Settings_BtnRelock_Clicked");
                            }
                        });
                        break;
                    }
                    case R.id.afn: {
                        // Turning fingerprint off needs identity. It then clears both the stored
                        // setting and the field before redrawing.
                        showIdentifyView(new Runnable() {
                            @Override
                            public void run() {
                                LockSettings.setFingerprintEnabled(false);
                                useFingerprint = false;
                                refreshLockView();
                                updateMenuVisibility();
                                EventTracker.logEvent("AppLock_FingerPrint_Closed", "Where", "LockPage", "Format", "Activity");
                            }
                        });
                        break;
                    }
                }
                return true;
            }
        });

        lockIconView = (AppCompatImageView) findViewById(R.id.aul);
        lockIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forget-password item is refreshed before every show, so its visibility
                // follows the current lock mode and settings.
                updateForgetPasswordItem();
                toolbarHelper.show();
            }
        });

        adsPager = (PresentationPanelArea) findViewById(R.id.afq);
        adsPager.setFocusable(false);
        adsPager.init(this, new PresentationPanelArea.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the pager moves off page 0, the name's alpha follows positionOffset. For
                // example, halfway through the swipe (offset 0.5) the name is half visible. On any
                // other page it is fully opaque.
                if (position == 0) {
                    appNameContainer.setAlpha(positionOffset);
                    appNameText.setAlpha(positionOffset);
                } else {
                    appNameContainer.setAlpha(1);
                    appNameText.setAlpha(1);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // When page 0 settles, the name is hidden (alpha 0), the same rule refreshLockView
                // uses. The pager gets the icon and label through setAppInfo.
                if (position == 0) {
                    appNameContainer.setAlpha(0);
                    appNameText.setAlpha(0);
                } else {
                    appNameContainer.setAlpha(1);
                    appNameText.setAlpha(1);
                }
            }
        });
        adsPager.setAdsEnabled(true);
        contentContainer = (FrameLayout) findViewById(R.id.a6f);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger3.d(TAG_LOCK_LOG, "LockAppActivity onStart()");
        // Failed attempts restart at 0 for each show, so the intruder threshold counts attempts
        // within one lock session only.
        isForeground = true;
        failedAttempts = 0;
        // These three must be loaded before refreshLockView, because resetViews reads packageLabel
        // and statusBarColor.
        packageLabel = LockProcessor.getInstance().getAppLabel();
        lockedPackage = LockProcessor.getInstance().getPackageName2();
        statusBarColor = LockProcessor.getInstance().getLockFlags();
        refreshLockView();
        prepareMenu();
        updateMenuVisibility();
        // The consume call returns the disguise request once, so the cover appears only on the
        // start that follows the request.
        if (LockProcessor.getInstance().consumeShouldDisguise()) {
            showDisguiseView(packageLabel);
        }
        EventLogger.logEvent("App_Started");
        EventLogger.logEvent("AppLock_PageUnlock_OnOtherApps_Viewed",
                "Format", "Activity",
                "WithAccessibility", PermissionHelper.isAccessibilityEnabled() ? "Yes" : "No",
                "NetworkStatus", ChargingDetector.isNetworkConnected(AppContext2.getContext()) ? "Yes" : "No",
                "LockedCount", String.valueOf(LockSettings.getLockedAppCount()));
        // clearUserPresent in onStop resets this flag, so the report is made at most once between
        // stops.
        if (AppLockController.getInstance().isUserPresent()) {
            EventLogger.logEvent("AppLock_ScreenOn_First_Lock_Viewed");
            AppLockController.getInstance().reportScreenOnToFirstLock();
        }
        if (lockedPackage != null) {
            // Reports whether this package matches the previous target, then stores it as the
            // target for the next comparison.
            AppLockController.getInstance().reportLockInterval(lockedPackage.equalsIgnoreCase(LockProcessor.getInstance().getTargetAppName()));
            LockProcessor.getInstance().setTargetAppName(lockedPackage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger3.d(TAG_LOCK_LOG, "LockAppActivity onStop()");
        isForeground = false;
        isStopping = false;
        // Dismissing the popup stops it from reappearing when the activity comes back.
        toolbarHelper.dismiss();
        if (fingerprintView != null) {
            fingerprintView.stopAuthentication();
            fingerprintState = 0;
        }
        adsPager.pause();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (adHelper != null) {
            adHelper.dismiss();
        }
        // The overlay's translation and alpha are restored and the pager shown right away. The
        // view itself is released after 1000 ms; the null check inside the runnable covers the
        // case where it was cleared in the meantime.
        if (fullValueView != null) {
            overlayView.setTranslationY(0);
            overlayView.setAlpha(1);
            adsPager.setVisibility(View.VISIBLE);
            contentContainer.removeAllViews();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fullValueView != null) {
                        fullValueView.release();
                        fullValueView = null;
                    }
                }
            }, 1000L);
        }
        // Both overlays are hidden so the next start shows the password input first.
        identifyContainer.setVisibility(View.GONE);
        disguiseContainer.setVisibility(View.GONE);
        AppLockController.getInstance().resetEventTime();
        AppLockController.getInstance().clearUserPresent();
    }

    @Override
    public void onBackPressed() {
        // The runnable either runs before super.onBackPressed or is posted to run after it. It
        // closes the identify overlay if it is showing, otherwise it sends the user home. The
        // default back handling runs only when the overlay was not showing.
        final boolean identifyShown = identifyContainer.getVisibility() == View.VISIBLE;
        runAfterDelay(new Runnable() {
            @Override
            public void run() {
                if (identifyContainer.getVisibility() == View.VISIBLE) {
                    identifyContainer.setVisibility(View.GONE);
                    StatusBarUtils.setStatusBarColor(LockAppActivity.this, statusBarColor);
                } else {
                    startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
        if (!identifyShown) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The toast appears only for request 4444 with RESULT_OK and non-null data.
        if (data != null && requestCode == 4444 && resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(), R.string.cf, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger3.d(TAG_LOCK_LOG, "LockAppActivity onDestroy()");
        // Releases the camera surface, then resets the pager and fingerprint views, and
        // unregisters from LockProcessor last.
        if (snapSurface != null) {
            snapSurface.release();
        }
        adsPager.destroy();
        resetLockViews();
        LockProcessor.getInstance().unregisterLockActivity(this);
    }


    /**
     * Calls LockedAppChecker.check only while the activity is in the foreground and not stopping.
     */
    public void checkLockedPackage() {
        if (isForeground) {
            if (!isStopping) {
                if (LockedAppChecker.getInstance().check(lockedPackage)) {
                }
            }
        }

    }

    /**
     * 重置锁屏界面
     */
    public void resetLockViews() {
        // Besides onDestroy, other code can call this because it is public. The fingerprint view
        // is reset only if it exists.
        adsPager.reset();
        if (fingerprintView != null) {
            fingerprintView.resetLayout();
        }
    }

    public String getLockedPackage() {
        return lockedPackage;
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        Logger3.d(TAG_LOCK_LOG, "LockAppActivity @Override moveTaskToBack()");
        boolean finished = false;
        if (isForeground) {
            isForeground = false;
            overridePendingTransition(0, R.anim.a3);
            try {
                finished = super.moveTaskToBack(nonRoot);
            } catch (Exception e) {
                Logger3.d(TAG_LOCK_LOG, "LockAppActivity @Override moveTaskToBack() Exception = " + e.toString());
            }
        }
        return finished;
    }

    /**
     * Clears isForeground so a later moveTaskToBack does nothing, then finishes through
     * runAfterDelay.
     */
    public void finishWithTransition() {
        isForeground = false;
        overridePendingTransition(0, R.anim.a3);
        finishActivity();
    }

    // 设置toolbar中 [忘记密码/重置手势密码] 按钮的可见性状态。
    private void updateForgetPasswordItem() {
        // The mode is reloaded here so both the item visibility and the menu handler use the
        // current value.
        lockMode = LockSettings.getLockMode();
        final Menu menu = toolbarHelper.getMenu();
        final MenuItem forgetPassword = menu.findItem(R.id.afk);
        switch (lockMode) {
            case 1: {
                forgetPassword.setVisible(true);
                break;
            }
            // If the recovery conditions fail, mode 3 leaves the item's previous visibility
            // unchanged.
            case 3: {
                if (ProtectionFeatures.isAccountRecoveryAvailable() && LockSettings.isForgetPasswordEnabled()) {
                    forgetPassword.setVisible(true);
                }
                break;
            }
            default: {
                forgetPassword.setVisible(false);
                break;
            }
        }
    }

    /**
     * The cover is inflated and added once, then reused; each call only updates the label. A
     * successful slide hides it, restores the lock color and tells LockProcessor.
     */
    private void showDisguiseView(String appLabel) {
        Logger3.d(TAG_LOCK_LOG, "LockAppActivity performDisguiseApp() appLabel = " + appLabel);
        if (disguiseView == null) {
            disguiseView = (DisguiseAppView) View.inflate(this, R.layout.ki, null);
            disguiseView.setSlideSuccessfullyListener(new SlideBarView.SlideListener() {
                @Override
                public void onSlideStart() {
                }

                @Override
                public void onSlideSuccess() {
                    disguiseContainer.setVisibility(View.GONE);
                    StatusBarUtils.setStatusBarColor(LockAppActivity.this, statusBarColor);
                    LockProcessor.getInstance().notifyShouldHide();
                    EventLogger.logEvent("DisguiseLock_PageCover_Unlock_Success");
                }

                @Override
                public void onSlideEnd() {
                }
            });
            disguiseContainer.addView(disguiseView);
        }
        disguiseView.setAppLabel(appLabel);
        disguiseContainer.setVisibility(View.VISIBLE);
        // The status bar takes the cover's color while the cover is visible. The slide listener
        // restores statusBarColor.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.cg));
        EventLogger.logEvent("DisguiseLock_PageCoverOnOtherApps_Viewed", "AppName", appLabel);
    }

    /**
     * The identify view is inflated and added on the first call. Success hides it, restores the
     * status bar and runs the runnable if it is non-null; cancel only hides it.
     */
    private void showIdentifyView(final Runnable runnable) {
        if (identifyView == null) {
            identifyView = (IdentifyView) View.inflate(this, R.layout.l8, null);
            identifyView.setOnIdentitySuccessListener(new IdentifyView.IdentifyListener() {
                @Override
                public void onSuccess() {
                    identifyContainer.setVisibility(View.GONE);
                    StatusBarUtils.setStatusBarColor(LockAppActivity.this, statusBarColor);
                    if (runnable != null) {
                        runnable.run();
                    }
                }

                @Override
                public void onCancel() {
                    identifyContainer.setVisibility(View.GONE);
                    StatusBarUtils.setStatusBarColor(LockAppActivity.this, statusBarColor);
                }
            });
            identifyContainer.addView(identifyView);
        }
        // refreshMode is called before every show so the view uses the current verification mode.
        identifyView.refreshMode();
        identifyContainer.setVisibility(View.VISIBLE);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.ad));
    }

    /**
     * The one-time tip dialog appears only when the tip flag is set and the relock mode is 1. In
     * that case its button notifies and hides the screen, and the return skips the direct path so
     * the unlock is reported once.
     */
    private void onUnlockSucceed() {
        Logger3.d(TAG_LOCK_LOG, "LockAppActivity onUnlockSucceed()");
        if (LockSettings.shouldShowUnlockTip()) {
            LockSettings.setShowUnlockTip(false);
            if (LockSettings.getRelockMode() == 1) {
                confirmDialog = new AlertDialog.Builder(LockAppActivity.this).setTitle(R.string.nq)
                        .setMessage(R.string.np).setPositiveButton(R.string.a0h, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmDialog.dismiss();
                                LockProcessor.getInstance().notifyUnlockSuccess(lockedPackage);
                                moveTaskToBack(true);
                            }
                        }).create();
                showDialog(confirmDialog);
                return;
            }
        }
        LockProcessor.getInstance().notifyUnlockSuccess(lockedPackage);
        moveTaskToBack(true);
    }

    private void setupUnlockListeners() {
        patternView.setGestureFinishListener(new LockPatternView.OnGestureFinishListener() {
            @Override
            public void onGestureFinish(int resultCode, String data) {
                // The drawn pattern string must equal the stored one exactly. On a match, display
                // mode 2 is set and the unlock runs 200 ms later, while the result event is logged
                // at once. A mismatch sets mode 3, shakes and counts the attempt.
                if (data.equals(LockSettings.getPatternPassword())) {
                    patternView.setDisplayMode(2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onUnlockSucceed();
                        }
                    }, 200);
                    trackPasswordInput(true);
                } else {
                    patternView.setDisplayMode(3);
                    shakeLockView();
                    countFailedAttempt();
                    trackPasswordInput(false);
                }
            }
        });
        pinKeyboard.setOnKeyboardClickListener(new PINKeyboardView.OnKeyboardClickListener() {
            @Override
            public void onKeyClick(int index) {
                // A non-negative index adds that digit. A negative index deletes the last one.
                if (index >= 0) {
                    pinIndicator.addDigit(index);
                } else {
                    pinIndicator.deleteDigit();
                }
            }
        });
        pinIndicator.setOnPINFinishedListener(new PINIndicatorView.OnPINFinishedListener() {
            @Override
            public void onPINFinished(String data) {
                // Same flow as the pattern listener. The indicator is cleared after the delayed
                // unlock, so the PIN that matched does not stay visible.
                if (data.equals(LockSettings.getPinPassword())) {
                    pinIndicator.setState(2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onUnlockSucceed();
                            pinIndicator.clear();
                        }
                    }, 200);
                    trackPasswordInput(true);
                } else {
                    pinIndicator.setState(3);
                    shakeLockView();
                    countFailedAttempt();
                    trackPasswordInput(false);
                }
            }
        });
    }

    /**
     * The threshold check uses equality, so the camera surface appears exactly once per session.
     * For example, with a threshold of 3 the third wrong input triggers it and the fourth does
     * not.
     */
    private void countFailedAttempt() {
        if (LockSettings.isIntruderSelfieEnabled()) {
            failedAttempts++;
            if (failedAttempts == LockSettings.getIntruderSelfieAttempts()) {
                snapSurface.setIntrudePackageName(lockedPackage);
                snapSurface.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Always starts from resetViews. Then it shows either the fingerprint view, or the password
     * container with the input that matches lockType.
     */
    private void refreshLockView() {
        resetViews();
        if (useFingerprint && LockProcessor.getInstance().isShowContent()) {
            fingerprintView.setVisibility(View.VISIBLE);
            passwordContainer.setVisibility(View.GONE);
            appNameContainer.setAlpha(1);
        } else {
            if (fingerprintView != null) {
                fingerprintView.setVisibility(View.GONE);
            }
            passwordContainer.setVisibility(View.VISIBLE);
            // Uses the same rule as the pager listener: the name is hidden on page 0 and visible
            // on other pages.
            if (adsPager.getAdsPagerCurrentItem() == 0) {
                appNameContainer.setAlpha(0);
            } else {
                appNameContainer.setAlpha(1);
            }
            Drawable appIcon = null;
            // If the package is not installed, the exception is printed and the pager gets a null
            // icon.
            try {
                appIcon = getPackageManager().getApplicationIcon(lockedPackage);
            } catch (PackageManager.NameNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }
            adsPager.setAppInfo(appIcon, packageLabel);
            switch (lockType) {
                case 101: {
                    patternView.setVisibility(View.VISIBLE);
                    pinKeyboard.setVisibility(View.INVISIBLE);
                    pinIndicator.setVisibility(View.INVISIBLE);
                    // This only ever turns hiding on. Turning it off is left to the menu toggle.
                    if (LockSettings.isPatternPathHidden()) {
                        patternView.setPathHide(true);
                    }
                    break;
                }
                case 102: {
                    patternView.setVisibility(View.INVISIBLE);
                    pinKeyboard.setVisibility(View.VISIBLE);
                    pinIndicator.setVisibility(View.VISIBLE);
                    // Clears any partly entered PIN from an earlier show.
                    pinIndicator.clear();
                    break;
                }
            }
        }
    }

    /**
     * Hides any themed views that were inflated and puts back the default background, image, lock
     * icon and name color.
     */
    private void resetViews() {
        if (themePatternView != null) {
            themePatternView.setVisibility(View.GONE);
        }
        if (themePinIndicator != null) {
            themePinIndicator.setVisibility(View.GONE);
        }
        if (themePinKeyboard != null) {
            themePinKeyboard.setVisibility(View.GONE);
        }
        rootView.setBackgroundColor(statusBarColor);
        backgroundImage.setImageResource(R.mipmap.r);
        lockIconView.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.a3f, null));
        // A null or empty label hides the name container completely.
        if (TextUtils.isEmpty(packageLabel)) {
            appNameContainer.setVisibility(View.GONE);
        } else {
            appNameContainer.setVisibility(View.VISIBLE);
            appNameText.setText(packageLabel);
        }
        adsPager.setAppNameColor(getResources().getColor(R.color.qm));
    }

    /**
     * A ViewStub replaces itself when inflated, so findViewById finds it only once. That means the
     * themed views are inflated and their listeners set up on the first call only.
     */
    private void applyTheme() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.bbz);
        if (viewStub != null) {
            viewStub.inflate();
            themePatternView = (LockPatternThemeView) findViewById(R.id.a7w);
            themePinIndicator = (PINIndicatorThemeView) findViewById(R.id.amn);
            themePinKeyboard = (PINKeyboardThemeView) findViewById(R.id.amq);
            setupThemeListeners();
        }
        // The theme is applied to the themed views and the plain inputs are hidden, so only one
        // set of inputs is visible.
        final ThemeResourceCache res = AppLockThemeManager2.getInstance().getThemeConfig();
        themePatternView.applyTheme(res);
        themePinIndicator.applyTheme(res);
        themePinKeyboard.applyTheme(res);
        patternView.setVisibility(View.GONE);
        pinIndicator.setVisibility(View.GONE);
        pinKeyboard.setVisibility(View.GONE);
        rootView.setBackgroundDrawable(res.getPortraitBackground());
        backgroundImage.setImageDrawable(res.getDefaultIcon());
        lockIconView.setImageDrawable(res.getBannerDrawable());
        if (TextUtils.isEmpty(packageLabel)) {
            appNameContainer.setVisibility(View.GONE);
        } else {
            appNameContainer.setVisibility(View.VISIBLE);
            appNameText.setTextColor(res.getItemCount());
            appNameText.setText(packageLabel);
        }
        adsPager.setAppNameColor(res.getIconPadding());
        EventLogger.logEvent("AppLock_ThemesPageUnlock_OnOtherApps_Viewed", "Themesinusing", AppLockThemeUtil.extractThemeSuffix(res.getPackageName()));
    }

    /**
     * These listeners mirror setupUnlockListeners for the themed views. The one difference is that
     * a wrong themed PIN is also cleared after 200 ms.
     */
    private void setupThemeListeners() {
        themePatternView.setGestureFinishListener(new LockPatternThemeView.OnGestureFinishListener() {
            @Override
            public void onGestureFinish(int resultCode, String data) {
                if (data.equals(LockSettings.getPatternPassword())) {
                    themePatternView.setDisplayMode(2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onUnlockSucceed();
                        }
                    }, 200);
                    trackPasswordInput(true);
                } else {
                    themePatternView.setDisplayMode(3);
                    shakeLockView();
                    countFailedAttempt();
                    trackPasswordInput(false);
                }
            }
        });
        themePinKeyboard.setOnKeyboardClickListener(new PINKeyboardThemeView.OnKeyboardClickListener() {
            @Override
            public void onKeyClick(int index) {
                if (index >= 0) {
                    themePinIndicator.addDigit(index);
                } else {
                    themePinIndicator.deleteDigit();
                }
            }
        });
        themePinIndicator.setOnPINFinishedListener(new PINIndicatorThemeView.OnPINFinishedListener() {
            @Override
            public void onPINFinished(String data) {
                if (data.equals(LockSettings.getPinPassword())) {
                    themePinIndicator.setState(2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onUnlockSucceed();
                            themePinIndicator.clear();
                        }
                    }, 200);
                    trackPasswordInput(true);
                } else {
                    themePinIndicator.setState(3);
                    shakeLockView();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            themePinIndicator.clear();
                        }
                    }, 200);
                    countFailedAttempt();
                    trackPasswordInput(false);
                }
            }
        });
    }

    private void prepareMenu() {
    }

    /**
     * The fingerprint items are visible only in fingerprint mode. Otherwise the pattern-visibility
     * item is shown for lockType 101, hidden for 102, and its title follows the stored flag. The
     * disguise item is always visible, with a title that matches the package's state.
     */
    private void updateMenuVisibility() {
        if (useFingerprint && LockProcessor.getInstance().isShowContent()) {
            fingerprintItem.setVisible(true);
            fingerprintOffItem.setVisible(true);
        } else {
            fingerprintItem.setVisible(false);
            fingerprintOffItem.setVisible(false);
            switch (lockType) {
                case 101: {
                    patternVisibleItem.setVisible(true);
                    if (LockSettings.isPatternPathHidden()) {
                        patternVisibleItem.setTitle(R.string.cy);
                    } else {
                        patternVisibleItem.setTitle(R.string.c8);
                    }
                    break;
                }
                case 102: {
                    patternVisibleItem.setVisible(false);
                    break;
                }
            }
        }
        disguiseMenuItem.setVisible(true);
        if (LockSettings.isAppDisguised(lockedPackage)) {
            disguiseMenuItem.setTitle(R.string.q0);
        } else {
            disguiseMenuItem.setTitle(R.string.q1);
        }
    }

    /**
     * 让锁屏界面抖动。
     */
    private void shakeLockView() {
        // The animation is loaded once and reused. When it ends, it clears the plain PIN indicator
        // so the next attempt starts empty.
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.a7);
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pinIndicator.clear();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Shakes only while the password input is showing. On page 0 the pager plays the
        // animation; on other pages the name and secondary containers shake.
        if (!useFingerprint || !LockProcessor.getInstance().isShowContent()) {
            if (adsPager.getAdsPagerCurrentItem() == 0) {
                adsPager.playAnimation(shakeAnimation);
            } else {
                appNameContainer.startAnimation(shakeAnimation);
                secondaryContainer.startAnimation(shakeAnimation);
            }
        }
    }

    /**
     * Both buttons simply dismiss the dialog. Callers here pass null for the right button text.
     */
    private void showAlertDialog(String title, String message, String leftButton, String rightButton) {
        showDialog(new android.support.v7.app.AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(leftButton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(rightButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create());
    }

    // 统计用户锁的应用的密码输入结果。
    private void trackPasswordInput(boolean isRight) {
        // Logs one event per finished input, with a Right or Wrong result.
        if (isRight) {
            EventLogger.logEvent("AppLock_PageUnlockOnOtherApp_InputPassword", "InputResult", "Right");
        } else {
            EventLogger.logEvent("AppLock_PageUnlockOnOtherApp_InputPassword", "InputResult", "Wrong");
        }
    }

    /**
     * finish goes through runAfterDelay, so it follows the same timing rule as the other deferred
     * actions.
     */
    private void finishActivity() {
        runAfterDelay(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Elapsed time strictly between 0 and 500 ms posts the work for the rest of the 500 ms: 120 ms
     * elapsed gives a 380 ms delay. Zero, negative or 500 ms or more runs it at once, on the
     * calling thread.
     */
    private void runAfterDelay(Runnable runnable) {
        long timeElapsed = System.currentTimeMillis() - lastActionTime;
        if ((timeElapsed > 0) && (timeElapsed < 500)) {
            handler.postDelayed(runnable, 500 - timeElapsed);
        } else {
            runnable.run();
        }
    }
}
