/*
 * Process-wide singleton that drives app locking: it records which app is being locked, chooses
 * how the lock is presented and forwards unlock results to one LockListener. When lockEnabled is
 * true it works through a registered LockAppActivity; when it is false it works through a
 * FloatWindowProcessor that turnOnAppLock creates and turnOffAppLock releases. performToLockApp
 * starts a lock by storing the target's label, package and flags, deciding on the disguise cover,
 * then opening the activity when overlay permission is missing or showing the overlay lock view.
 * The listener is called directly on every forwarded event, so setListener has to run before any
 * unlock happens.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class LockProcessor {
    /**
     * Selects the activity path when true and the overlay path when false; its default is false.
     */
    private boolean lockEnabled;
    private LockAppActivity lockActivity;
    private FloatWindowProcessor lockView;
    private LockListener listener;
    private String appLabel;
    /**
     * Set by performToLockApp and compared with the activity's locked package in
     * dispatchTopChangedEvent.
     */
    private String packageName = "";
    private String targetAppName;
    private int lockFlags;
    private boolean shouldDisguise;
    private boolean needRefresh;
    private boolean showContent = true;
    private boolean skipLock;
    /**
     * Set to true by initDisguisedFunction and only read afterwards, by performToLockApp.
     */
    private AtomicBoolean adAllowed = new AtomicBoolean();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile LockProcessor instance;

    public interface LockListener {
        void onUnlockSuccess(String unlockedPackageName);

        void onShouldHide();
    }

    private LockProcessor() {
    }

    /**
     * The lock is taken only while instance is still null, and the second check inside it stops
     * two racing threads from each creating an object.
     */
    public static LockProcessor getInstance() {
        boolean needCreate = instance == null;
        if (needCreate) {
            synchronized (LockProcessor.class) {
                boolean stillNull = instance == null;
                if (stillNull) {
                    instance = new LockProcessor();
                }
            }
        }
        return instance;
    }

    public void setListener(LockListener listener) {
        this.listener = listener;
    }

    /**
     * Only the overlay path needs a FloatWindowProcessor, so one is built only when lockEnabled is
     * false.
     */
    public void turnOnAppLock() {
        Logger3.log("LockLog.LockProcessor", "LockProcessor turnOnAppLock()");
        boolean shouldReleaseOld = this.lockEnabled;
        if (!shouldReleaseOld) {
            // The adapter reads the listener field when an event arrives, so setListener may be
            // called after this method.
            this.lockView = new FloatWindowProcessor(new FloatWindowProcessor.UnlockListener() {
                @Override
                public void onUnlockSuccess(String packageName) {
                    listener.onUnlockSuccess(packageName);
                }

                @Override
                public void onShouldHide() {
                    listener.onShouldHide();
                }
            });
        }
    }

    /**
     * The activity path finishes and forgets the lock activity; the overlay path releases every
     * overlay view and drops the processor, so turnOnAppLock must run again before the next
     * overlay lock.
     */
    public void turnOffAppLock() {
        Logger3.log("LockLog.LockProcessor", "LockProcessor turnOffAppLock()");
        boolean enabled = this.lockEnabled;
        if (enabled) {
            boolean hasActivity = this.lockActivity != null;
            if (hasActivity) {
                this.lockActivity.finishWithTransition();
                this.lockActivity = null;
            }
            return;
        }
        boolean hasView = this.lockView != null;
        if (hasView) {
            this.lockView.releaseViews();
            this.lockView = null;
        }
    }

    void registerLockActivity(LockAppActivity lockAppActivity) {
        Logger3.log("LockLog.LockProcessor", "LockProcessor registerLockAppActivity() activity = " + lockAppActivity);
        this.lockActivity = lockAppActivity;
    }

    /**
     * Clears the field only when the same activity instance is passed, so an older activity that
     * unregisters late does not unregister a newer one.
     */
    void unregisterLockActivity(LockAppActivity lockAppActivity) {
        Logger3.log("LockLog.LockProcessor", "LockProcessor unregisterLockAppActivity() activity = " + lockAppActivity);
        boolean sameActivity = lockAppActivity == this.lockActivity;
        if (sameActivity) {
            this.lockActivity = null;
        }
    }

    void notifyUnlockSuccess(String packageName) {
        this.listener.onUnlockSuccess(packageName);
    }

    void notifyShouldHide() {
        this.listener.onShouldHide();
    }

    public String getAppLabel() {
        return this.appLabel;
    }

    public String getPackageName2() {
        return this.packageName;
    }

    public void setTargetAppName(String targetAppName) {
        this.targetAppName = targetAppName;
    }

    public String getTargetAppName() {
        return this.targetAppName;
    }

    public int getLockFlags() {
        return this.lockFlags;
    }

    /**
     * Read-and-clear: returns true at most once for each performToLockApp that set it.
     */
    public boolean consumeShouldDisguise() {
        boolean result = this.shouldDisguise;
        this.shouldDisguise = false;
        return result;
    }

    public void setNeedRefresh() {
        this.needRefresh = true;
    }

    /**
     * Returns true only on the activity path when the new top package is this app itself; every
     * other case returns false.
     */
    public boolean dispatchTopChangedEvent(String topPackageName) {
        boolean dismiss = true;
        Logger3.log("LockLog.LockProcessor", "LockProcessor dispatchTopChangedEvent() packageName = " + topPackageName);
        if (this.lockEnabled) {
            // With this app on top, the lock activity is finished if it guards a package other
            // than the one most recently locked.
            boolean myDialog = TextUtils.equals(topPackageName, AppContext2.getContext().getPackageName());
            if (myDialog) {
                boolean alive = this.lockActivity != null;
                if (alive && !TextUtils.equals(this.packageName, this.lockActivity.getLockedPackage())) {
                    this.lockActivity.finishWithTransition();
                }
            } else {
                // The screen-off action string arrives in place of a package name; in that case
                // the activity is left where it is.
                boolean screenOff = TextUtils.equals(topPackageName, "android.intent.action.SCREEN_OFF");
                if (screenOff) {
                    dismiss = false;
                } else {
                    boolean alive2 = this.lockActivity != null;
                    if (alive2) {
                        // Any other app on top sends the lock activity's task to the back.
                        this.lockActivity.moveTaskToBack(true);
                    }
                    dismiss = false;
                }
            }
        } else {
            boolean alive3 = this.lockView != null;
            if (alive3) {
                // On the overlay path any change of top app removes every overlay.
                this.lockView.hideAllViews();
            }
            dismiss = false;
        }
        return dismiss;
    }

    /**
     * Example: with initDisguisedFunction already run and disguise enabled for the package,
     * shouldDisguise becomes true and stays so until consumeShouldDisguise reads it.
     */
    public void performToLockApp(String appLabel, String packageName, int lockFlags) {
        this.appLabel = appLabel;
        this.packageName = packageName;
        this.lockFlags = lockFlags;
        // Disguise needs both initDisguisedFunction to have run and the per-package setting.
        this.shouldDisguise = this.adAllowed.get() && LockSettings.isDisguiseEnabledFor(packageName);
        Logger3.log("LockLog.LockProcessor", "LockProcessor performToLockApp() appLabel = " + appLabel + " packageName = " + packageName + " shouldDisguiseThisApp = " + this.shouldDisguise);
        LockStateManager.getInstance().onPerformLock();
        // Without overlay permission the lock falls back to an activity, started with
        // FLAG_ACTIVITY_NEW_TASK as required from the application context; with permission the
        // overlay lock view is shown if turnOnAppLock created one.
        boolean hasOverlay = AppOpsChecker.hasOverlayPermission();
        boolean hasOverlay2 = !hasOverlay;
        if (hasOverlay2) {
            AppContext2.getContext().startActivity(new Intent(AppContext2.getContext(), LockAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        } else {
            boolean hasView = this.lockView != null;
            if (hasView) {
                this.lockView.showLockAppView();
            }
        }
    }

    /**
     * Only the overlay path has views to update here.
     */
    public void updateOnLanguageChanged() {
        Logger3.log("LockLog.LockProcessor", "LockProcessor updateOnLanguageChanged()");
        boolean shouldUpdateView = !this.lockEnabled;
        if (shouldUpdateView) {
            boolean hasView = this.lockView != null;
            if (hasView) {
                this.lockView.updateLanguage();
            }
        }
    }

    /**
     * adAllowed is set before the lockEnabled check, so later locks can disguise on either path
     * while the cover view is built only on the overlay path.
     */
    public synchronized void initDisguisedFunction() {
        Logger3.log("LockLog.LockProcessor", "LockProcessor initDisguisedFunction()");
        this.adAllowed.set(true);
        boolean shouldUpdateView = !this.lockEnabled;
        if (shouldUpdateView) {
            boolean hasView = this.lockView != null;
            if (hasView) {
                this.lockView.initDisguisedView();
            }
        }
    }

    /**
     * The activity path asks the activity to recheck its locked package; the overlay path
     * delegates to suspendLockAppView.
     */
    public void refreshLockView() {
        boolean enabled = this.lockEnabled;
        if (enabled) {
            boolean hasActivity = this.lockActivity != null;
            if (hasActivity) {
                this.lockActivity.checkLockedPackage();
            }
            return;
        }
        this.lockView.suspendLockAppView();
    }

    /**
     * The activity path resets the activity's lock views; the overlay path delegates to
     * resumeLockAppView when a processor exists.
     */
    public void clearAdAndContent() {
        Logger3.log("LockLog.LockProcessor", "LockProcessor clearAdAndContent()");
        boolean enabled = this.lockEnabled;
        if (enabled) {
            boolean hasActivity = this.lockActivity != null;
            if (hasActivity) {
                this.lockActivity.resetLockViews();
            }
            return;
        }
        boolean hasView = this.lockView != null;
        if (hasView) {
            this.lockView.resumeLockAppView();
        }
    }

    /**
     * Restores both field defaults: content shown and lock not skipped.
     */
    public void resetLockState() {
        setShowContent(true);
        setSkipLock(false);
    }

    public boolean isShowContent() {
        return this.showContent;
    }

    public void setShowContent(boolean showContent) {
        this.showContent = showContent;
    }

    public boolean isSkipLock() {
        return this.skipLock;
    }

    public void setSkipLock(boolean skipLock) {
        this.skipLock = skipLock;
    }

    /**
     * Affects only the overlay path; without a processor nothing happens.
     */
    public void pauseLockView() {
        boolean hasView = this.lockView != null;
        if (hasView) {
            this.lockView.pauseLockAppView();
        }
    }
}
