/*
 * Manages the overlay windows that cover other apps while an app is locked: a full-screen lock
 * view, an optional disguise cover, an identify view and a first-unlock dialog, each added to and
 * removed from the system WindowManager. The constructor builds the lock view and its layout
 * parameters and wires its callbacks, so that the lock view's events come back into this class as
 * a success report, a disguise request or an identity check. Every add and remove runs directly on
 * the main thread or is posted through the instance's Handler, and WindowManager failures are
 * printed and swallowed so the view's own show or hide step is skipped. Results leave through the
 * UnlockListener given at construction, and releaseViews tears everything down.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bridazo.test.module.appprotect.disguise.DisguiseAppView;
import com.bridazo.test.module.appprotect.disguise.SlideBarView;
import com.bridazo.test.module.appprotect.lockscreen.LockAppView;
import com.bridazo.test.module.appprotect.lockscreen.LockPageAboveDialogView;
import com.bridazo.test.module.appprotect.settings.IdentifyView;

public class FloatWindowProcessor {
    private DisguiseAppView disguiseView;
    /**
     * Built by initDisguisedView; stays null until then, which is fine because showDisguiseAppView
     * only uses it once disguiseView is non-null.
     */
    private WindowManager.LayoutParams disguiseLayoutParams;
    private IdentifyView identifyView;
    private LockAppView lockAppView;
    private WindowManager.LayoutParams lockLayoutParams;
    private LockPageAboveDialogView aboveDialogView;
    /**
     * Inflated anew by each showFirstUnlockDialog and set back to null after
     * removeFirstUnlockDialog succeeds.
     */
    private LockPageAboveDialogView firstUnlockDialogView;
    /**
     * Created lazily on the first showFirstUnlockDialog and reused for every later dialog.
     */
    private WindowManager.LayoutParams dialogLayoutParams;
    private UnlockListener lockListener;
    /**
     * The no-arg Handler binds to the looper of the constructing thread; window operations
     * requested from other threads are posted here so they run there in call order.
     */
    private Handler handler = new Handler();
    private WindowManager windowManager;

    FloatWindowProcessor(UnlockListener listener) {
        this.lockListener = listener;
        this.windowManager = (WindowManager) AppContext2.getContext().getSystemService(Context.WINDOW_SERVICE);
        this.lockLayoutParams = new WindowManager.LayoutParams();
        this.lockLayoutParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_PHONE);
        this.lockLayoutParams.format = PixelFormat.RGBA_8888;
        this.lockLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        // From Lollipop on, translucent status and navigation flags are added so the full-screen
        // view also draws under the system bars; FLAG_NOT_FOCUSABLE keeps key focus away from this
        // window on both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.lockLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            this.lockLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        this.lockLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.lockLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.lockLayoutParams.gravity = Gravity.TOP;
        // The lock view is inflated once per instance and reused for every lock; only releaseViews
        // clears the field.
        this.lockAppView = (LockAppView) View.inflate(AppContext2.getContext(), R.layout.le, null);
        // Lock view events are routed here: a finished unlock goes through onPackageLock, a hide
        // request removes every overlay, onPackageUnlock shows the disguise cover, and runOnUnlock
        // asks for identity before running the given task.
        this.lockAppView.setOnUnlockSuccessListener(new LockAppView.UnlockListener() {
            @Override
            public void onPackageLock(String packageName) {
                Logger3.log("LockLog.FloatWindowProcessor", "FloatWindowProcessor onUnlockSuccess() unlockedPackageName = " + packageName);
                // The first-unlock flag is cleared before the relock mode is checked, so the
                // one-time dialog chance is used up even when the mode is not 1.
                boolean needUnlockDialog = LockSettings.isFirstUnlock();
                if (needUnlockDialog) {
                    LockSettings.setFirstUnlock(false);
                    boolean flag = LockSettings.getRelockMode() == 1;
                    if (flag) {
                        // With relock mode 1 the success callback and hideAllViews are deferred
                        // until the dialog's positive button.
                        showFirstUnlockDialog(packageName);
                        return;
                    }
                }
                // Ordinary path: the listener hears of the success first, then every overlay is
                // removed.
                listener.onUnlockSuccess(packageName);
                hideAllViews();
            }

            @Override
            public void onUnlockComplete() {
                Logger3.log("LockLog.FloatWindowProcessor", "FloatWindowProcessor onShouldHideMe()");
                hideAllViews();
            }

            @Override
            public void onPackageUnlock(String packageName) {
                // The package name is what the disguise cover receives as its label.
                showDisguiseAppView(packageName);
            }

            @Override
            public void runOnUnlock(Runnable task) {
                Logger3.log("LockLog.FloatWindowProcessor", "FloatWindowProcessor onNeedIdentify()");
                showIdentifyView(task);
            }
        });
    }

    /**
     * Each helper checks its own state before acting, so overlays that are absent or already
     * removed are skipped and only the ones on screen are taken down.
     */
    void hideAllViews() {
        Logger3.log("LockLog.FloatWindowProcessor", "FloatWindowProcessor hideAllView()");
        hideLockAppView();
        hideDisguiseView();
        hideIdentifyView();
        hideFirstUnlockDialog();
        hideAboveDialog();
    }

    /**
     * The lock view's isUnlocking flag gates both directions: this adds the view only while it is
     * false, and hideLockAppView removes it only while it is true.
     */
    void showLockAppView() {
        boolean unlocking = this.lockAppView.isUnlocking();
        boolean shouldShow = !unlocking;
        if (shouldShow) {
            boolean mainThread = ThreadUtils.isMainThread();
            boolean runOnMainThread = !mainThread;
            // Window attachment is done on the main thread; from any other thread the add is
            // posted and happens after this method has returned.
            if (runOnMainThread) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addLockAppView();
                    }
                });
            } else {
                this.addLockAppView();
            }
        }
    }

    /**
     * show() runs only after addView succeeds; any Throwable, including the IllegalStateException
     * thrown when the view is already attached, is printed and ends the call so the view is not
     * marked shown.
     */
    private void addLockAppView() {
        try {
            this.windowManager.addView(this.lockAppView, this.lockLayoutParams);
        } catch (SecurityException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        } catch (IllegalStateException e3) {
            ThrowableExtension.printStackTrace(e3);
            return;
        } catch (Throwable e5) {
            ThrowableExtension.printStackTrace(e5);
            return;
        }
        this.lockAppView.show();
    }

    /**
     * When isUnlocking is false nothing happens, so calling this with the lock view off screen has
     * no effect.
     */
    private void hideLockAppView() {
        boolean unlocking = this.lockAppView.isUnlocking();
        if (unlocking) {
            boolean mainThread = ThreadUtils.isMainThread();
            boolean runOnMainThread = !mainThread;
            if (runOnMainThread) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeLockAppView();
                    }
                });
            } else {
                this.removeLockAppView();
            }
        }
    }

    /**
     * removeViewImmediate detaches synchronously, so hide() runs after the window is already gone;
     * removing a view that is not attached throws IllegalArgumentException, which is printed and
     * skips hide().
     */
    private void removeLockAppView() {
        try {
            this.windowManager.removeViewImmediate(this.lockAppView);
        } catch (SecurityException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        } catch (IllegalStateException e3) {
            ThrowableExtension.printStackTrace(e3);
            return;
        } catch (IllegalArgumentException e5) {
            ThrowableExtension.printStackTrace(e5);
            return;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return;
        }
        this.lockAppView.hide();
    }

    /**
     * Called by LockProcessor.refreshLockView on the overlay path; it only delegates to the lock
     * view.
     */
    void suspendLockAppView() {
        this.lockAppView.checkAutoUnlock();
    }

    /**
     * Called by LockProcessor.clearAdAndContent on the overlay path; it only delegates to the lock
     * view.
     */
    void resumeLockAppView() {
        this.lockAppView.resetPanel();
    }

    /**
     * Each call inflates a fresh disguise cover and rebuilds its layout parameters; until it has
     * run, disguiseView is null and showDisguiseAppView does nothing.
     */
    synchronized void initDisguisedView() {
        Logger3.log("LockLog.FloatWindowProcessor", "FloatWindowProcessor initDisguisedFunction()");
        this.disguiseView = (DisguiseAppView) View.inflate(AppContext2.getContext(), R.layout.ki, null);
        this.disguiseView.setSlideSuccessfullyListener(new SlideBarView.SlideListener() {
            @Override
            public void onSlideStart() {
            }

            @Override
            public void onSlideEnd() {
            }

            // A completed slide removes only the cover, then asks the listener to hide and logs
            // the unlock event.
            @Override
            public void onSlideSuccess() {
                hideDisguiseView();
                lockListener.onShouldHide();
                EventLogger.logEvent("DisguiseLock_PageCover_Unlock_Success");
            }
        });
        // Same window type, flags, size and gravity as the lock view, so the cover fills the
        // screen in the same way.
        this.disguiseLayoutParams = new WindowManager.LayoutParams();
        this.disguiseLayoutParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_PHONE);
        this.disguiseLayoutParams.format = PixelFormat.RGBA_8888;
        this.disguiseLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.disguiseLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            this.disguiseLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        this.disguiseLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.disguiseLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.disguiseLayoutParams.gravity = Gravity.TOP;
    }

    /**
     * A cover already on screen is removed first so it can be added again with the new label; off
     * the main thread both the removal and the add are posted to the same Handler, so they still
     * run in that order.
     */
    private void showDisguiseAppView(final String appLabel) {
        Logger3.log("LockLog.FloatWindowProcessor", "FloatWindowProcessor showDisguiseAppVew() appLabel = " + appLabel);
        boolean hasDisguise = this.disguiseView != null;
        if (hasDisguise) {
            final boolean attached = this.disguiseView.isShowing();
            if (attached) {
                hideDisguiseView();
            }
            boolean mainThread = ThreadUtils.isMainThread();
            boolean runOnMainThread = !mainThread;
            if (runOnMainThread) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        addDisguiseView(appLabel);
                    }
                });
            } else {
                this.addDisguiseView(appLabel);
            }
        }
    }

    /**
     * The viewed event is logged only after the window was added and the label was shown.
     */
    private void addDisguiseView(String appLabel) {
        try {
            this.windowManager.addView(this.disguiseView, this.disguiseLayoutParams);
        } catch (SecurityException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        } catch (IllegalStateException e3) {
            ThrowableExtension.printStackTrace(e3);
            return;
        } catch (Throwable e5) {
            ThrowableExtension.printStackTrace(e5);
            return;
        }
        this.disguiseView.show(appLabel);
        EventLogger.logEvent("DisguiseLock_PageCoverOnOtherApps_Viewed", "AppName", appLabel);
    }

    /**
     * Removes only while the cover reports isShowing; the check is made at call time, before any
     * posted removal runs.
     */
    private void hideDisguiseView() {
        boolean hasDisguise = this.disguiseView != null;
        if (hasDisguise) {
            final boolean attached = this.disguiseView.isShowing();
            if (attached) {
                boolean mainThread = ThreadUtils.isMainThread();
                boolean runOnMainThread = !mainThread;
                if (runOnMainThread) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowProcessor.this.removeDisguiseView();
                        }
                    });
                } else {
                    this.removeDisguiseView();
                }
            }
        }
    }

    /**
     * Unlike the dialog and identify views, the cover field is kept after removal so the same
     * cover can be shown again.
     */
    private void removeDisguiseView() {
        try {
            this.windowManager.removeViewImmediate(this.disguiseView);
        } catch (SecurityException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        } catch (IllegalStateException e3) {
            ThrowableExtension.printStackTrace(e3);
            return;
        } catch (IllegalArgumentException e5) {
            ThrowableExtension.printStackTrace(e5);
            return;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return;
        }
        this.disguiseView.hide();
    }

    /**
     * A showing dialog is taken down first; then a new dialog is inflated on every call so its
     * positive action captures this package name.
     */
    private void showFirstUnlockDialog(final String packageName) {
        Logger3.log("LockLog.FloatWindowProcessor", "FloatWindowProcessor showFirstUnlockSuccessDialogView() unlockedPackageName = " + packageName);
        boolean hasFirstUnlockDialog = this.firstUnlockDialogView != null;
        if (hasFirstUnlockDialog) {
            boolean dialogOnScreen = this.firstUnlockDialogView.isShowing();
            if (dialogOnScreen) {
                hideFirstUnlockDialog();
            }
        }
        this.firstUnlockDialogView = (LockPageAboveDialogView) View.inflate(AppContext2.getContext(), R.layout.k9, null);
        // Title, message and an OK label come from resources; the fourth argument is null and
        // onNegative is empty, so only the positive action does anything.
        this.firstUnlockDialogView.setContent(AppContext2.getContext().getString(R.string.nq), AppContext2.getContext().getString(R.string.np), AppContext2.getContext().getString(android.R.string.ok), null, new LockPageAboveDialogView.DialogActionListener() {
            @Override
            public void onPositive() {
                // The success report and overlay teardown deferred by onPackageLock happen here,
                // only once the user confirms.
                lockListener.onUnlockSuccess(packageName);
                hideAllViews();
            }

            @Override
            public void onNegative() {
            }
        });
        // Built once: a wrap-content window above other apps that dims what lies behind it to half
        // (dimAmount 0.5) and, like the other overlays, does not take key focus.
        boolean noDialogParams = this.dialogLayoutParams == null;
        if (noDialogParams) {
            this.dialogLayoutParams = new WindowManager.LayoutParams();
            this.dialogLayoutParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            this.dialogLayoutParams.format = PixelFormat.RGBA_8888;
            this.dialogLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            this.dialogLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            this.dialogLayoutParams.dimAmount = 0.5f;
            this.dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            this.dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        boolean mainThread = ThreadUtils.isMainThread();
        boolean runOnMainThread = !mainThread;
        if (runOnMainThread) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    FloatWindowProcessor.this.addFirstUnlockDialog();
                }
            });
        } else {
            this.addFirstUnlockDialog();
        }
    }

    /**
     * Attached with the shared dialogLayoutParams; show() follows only a successful addView.
     */
    private void addFirstUnlockDialog() {
        try {
            this.windowManager.addView(this.firstUnlockDialogView, this.dialogLayoutParams);
        } catch (SecurityException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        } catch (IllegalStateException e3) {
            ThrowableExtension.printStackTrace(e3);
            return;
        } catch (Throwable e5) {
            ThrowableExtension.printStackTrace(e5);
            return;
        }
        this.firstUnlockDialogView.show();
    }

    /**
     * Removes only while the dialog reports isShowing; off the main thread the removal is posted
     * and reads the field when it runs.
     */
    private void hideFirstUnlockDialog() {
        boolean hasFirstUnlockDialog = this.firstUnlockDialogView != null;
        if (hasFirstUnlockDialog) {
            boolean dialogOnScreen = this.firstUnlockDialogView.isShowing();
            if (dialogOnScreen) {
                boolean mainThread = ThreadUtils.isMainThread();
                boolean runOnMainThread = !mainThread;
                if (runOnMainThread) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowProcessor.this.removeFirstUnlockDialog();
                        }
                    });
                } else {
                    this.removeFirstUnlockDialog();
                }
            }
        }
    }

    /**
     * The reference is dropped only after a successful removal, so the next showFirstUnlockDialog
     * starts from a new inflation; after a failed removal the old reference is kept.
     */
    private void removeFirstUnlockDialog() {
        try {
            this.windowManager.removeViewImmediate(this.firstUnlockDialogView);
        } catch (SecurityException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        } catch (IllegalStateException e3) {
            ThrowableExtension.printStackTrace(e3);
            return;
        } catch (IllegalArgumentException e5) {
            ThrowableExtension.printStackTrace(e5);
            return;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return;
        }
        this.firstUnlockDialogView.hide();
        this.firstUnlockDialogView = null;
    }

    /**
     * Same pattern as the first-unlock dialog: act only while the view is present and showing.
     */
    private void hideAboveDialog() {
        boolean hasAboveDialog = this.aboveDialogView != null;
        if (hasAboveDialog) {
            boolean dialogOnScreen = this.aboveDialogView.isShowing();
            if (dialogOnScreen) {
                boolean mainThread = ThreadUtils.isMainThread();
                boolean runOnMainThread = !mainThread;
                if (runOnMainThread) {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            FloatWindowProcessor.this.removeAboveDialog();
                        }
                    });
                } else {
                    this.removeAboveDialog();
                }
            }
        }
    }

    /**
     * After a successful removal the view is hidden and the field is cleared; a failure keeps the
     * reference.
     */
    private void removeAboveDialog() {
        try {
            this.windowManager.removeViewImmediate(this.aboveDialogView);
        } catch (SecurityException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        } catch (IllegalStateException e3) {
            ThrowableExtension.printStackTrace(e3);
            return;
        } catch (IllegalArgumentException e5) {
            ThrowableExtension.printStackTrace(e5);
            return;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return;
        }
        this.aboveDialogView.hide();
        this.aboveDialogView = null;
    }

    /**
     * A view still in identify mode is removed first; a new view and fresh layout parameters are
     * then built on every call, so the listener captures this runnable.
     */
    private void showIdentifyView(final Runnable runnable) {
        Logger3.log("LockLog.FloatWindowProcessor", "showIdentifyView()");
        boolean isIdentifying = this.identifyView != null && this.identifyView.isIdentifying();
        if (isIdentifying) {
            this.hideIdentifyView();
        }
        // Below Android M overlay permission is granted at install, so only M and later query
        // Settings.canDrawOverlays; without permission nothing is shown and the runnable does not
        // run.
        boolean hasOverlayPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(AppContext2.getContext());
        if (hasOverlayPermission) {
            this.identifyView = (IdentifyView) View.inflate(AppContext2.getContext(), R.layout.l8, null);
            // The parameters are local and passed to addIdentifyView, not stored in a field like
            // the other overlays' parameters.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_PHONE);
            params.format = PixelFormat.RGBA_8888;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            boolean shouldUseImmersiveFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            // Unlike the other overlays this one stays focusable so it can take input
            if (shouldUseImmersiveFlags) {
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            } else {
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            }
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.TOP;
            this.identifyView.setOnIdentitySuccessListener(new IdentifyView.IdentifyListener() {
                @Override
                public void onSuccess() {
                    hideIdentifyView();
                    if (runnable != null) {
                        Runnable runnable2 = runnable;
                        runnable2.run();
                    }
                }

                @Override
                public void onCancel() {
                    hideIdentifyView();
                }
            });
            boolean mainThread = ThreadUtils.isMainThread();
            boolean runOnMainThread = !mainThread;
            if (runOnMainThread) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowProcessor.this.addIdentifyView(params);
                    }
                });
            } else {
                this.addIdentifyView(params);
            }
        }
    }

    /**
     * enterIdentifyMode runs only once the view is attached; a failed addView is printed and ends
     * the call.
     */
    private void addIdentifyView(WindowManager.LayoutParams params) {
        try {
            this.windowManager.addView(this.identifyView, params);
        } catch (SecurityException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        } catch (IllegalStateException e3) {
            ThrowableExtension.printStackTrace(e3);
            return;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return;
        }
        this.identifyView.enterIdentifyMode();
    }

    private void hideIdentifyView() {
        boolean isIdentifying = this.identifyView != null && this.identifyView.isIdentifying();
        if (isIdentifying) {
            boolean mainThread = ThreadUtils.isMainThread();
            boolean runOnMainThread = !mainThread;
            if (runOnMainThread) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowProcessor.this.removeIdentifyView();
                    }
                });
            } else {
                this.removeIdentifyView();
            }
        }
    }

    /**
     * exitIdentifyMode and clearing the field happen only after a successful removal, so a later
     * showIdentifyView builds a new view.
     */
    private void removeIdentifyView() {
        try {
            this.windowManager.removeViewImmediate(this.identifyView);
        } catch (SecurityException e) {
            ThrowableExtension.printStackTrace(e);
            return;
        } catch (IllegalStateException e3) {
            ThrowableExtension.printStackTrace(e3);
            return;
        } catch (IllegalArgumentException e5) {
            ThrowableExtension.printStackTrace(e5);
            return;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            return;
        }
        this.identifyView.exitIdentifyMode();
        this.identifyView = null;
    }

    /**
     * Called by LockProcessor.pauseLockView; it only delegates to the lock view.
     */
    void pauseLockAppView() {
        this.lockAppView.startFingerprint();
    }

    /**
     * Null views are skipped, so this works whether or not initDisguisedView has run.
     */
    void updateLanguage() {
        boolean hasLockView = this.lockAppView != null;
        if (hasLockView) {
            this.lockAppView.rebuildPopupMenu();
        }
        boolean hasDisguiseView = this.disguiseView != null;
        if (hasDisguiseView) {
            this.disguiseView.onLanguageChanged();
        }
    }

    /**
     * Re-posts itself when called off the main thread, so the whole teardown runs in one pass on
     * the main thread.
     */
    void releaseViews() {
        if (!ThreadUtils.isMainThread()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    releaseViews();
                }
            });
            return;
        }
        // Here every hide helper runs synchronously because this is the main thread, so each
        // removal has finished before its field is nulled.
        boolean hasLockAppView = this.lockAppView != null;
        if (hasLockAppView) {
            this.hideLockAppView();
            // The lock view alone also gets releaseImages and release before its field is cleared;
            // the other views are only detached and forgotten.
            this.lockAppView.releaseImages();
            this.lockAppView.release();
            this.lockAppView = null;
        }
        boolean hasDisguiseView = this.disguiseView != null;
        if (hasDisguiseView) {
            this.hideDisguiseView();
            this.disguiseView = null;
        }
        boolean hasFirstUnlockDialog = this.firstUnlockDialogView != null;
        if (hasFirstUnlockDialog) {
            this.hideFirstUnlockDialog();
            this.firstUnlockDialogView = null;
        }
        boolean hasAboveDialog = this.aboveDialogView != null;
        if (hasAboveDialog) {
            this.hideAboveDialog();
            this.aboveDialogView = null;
        }
        boolean hasIdentifyView = this.identifyView != null;
        if (hasIdentifyView) {
            this.hideIdentifyView();
            this.identifyView = null;
        }
    }

    /**
     * Implemented by LockProcessor, which forwards both calls to its own LockListener.
     */
    interface UnlockListener {
        void onUnlockSuccess(String unlockedPackageName);

        void onShouldHide();
    }
}
