package com.selrotor.booster;

import android.os.Handler;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;

import java.util.ArrayList;
import java.util.List;

/**
 * Clears the cached data of every app at once through the storage page of Settings: the cached
 * data row, then OK in the confirmation. It needs no package, so the storage page takes the place
 * of the app details page the other processors open.
 */
public class OneTapClearCacheProcessor extends BaseTaskProcessor {
    @Override
    public List<AccessibilityStep> createChecks() {
        List<AccessibilityStep> list = new ArrayList<>();
        list.add(new SettingsButtonStep(null, "memory_media_cache_usage", "cache_header_title"));
        list.add(new SettingsButtonStep("android:id/button1", "dlg_ok"));
        return list;
    }

    @Override
    public synchronized void start(String pkgName, final Callback callback) {
        if (!running.compareAndSet(false, true)) {
            HandlerUtils.resolveHandler((Handler) null).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        try {
                            callback.onFailed(2, "already running");
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            });
        } else {
            this.callback = callback;
            packageName = pkgName;
            checks = createChecks();
            SettingLaunchpad.launchInternalStorageSettings();
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.sendEmptyMessageDelayed(1, timeoutSeconds * 1000);
        }
    }

    @Override
    public synchronized void onEvent(AccessibilityEvent event) {
        if (!running.get()) {
            SettingLaunchpad.closeLaunchpad();
            return;
        }
        CharSequence eventPkg = event.getPackageName();
        // Another app in front: open the storage page again, and fail with code 5 if Settings has
        // not shown up 5 seconds later.
        if (!TextUtils.isEmpty(eventPkg)
                && !eventPkg.equals("com.android.settings")
                && !eventPkg.equals(AppContextHolder.getInstance().getContext().getPackageName())
                && !timeoutHandler.hasMessages(2)) {
            SettingLaunchpad.launchInternalStorageSettings();
            timeoutHandler.sendEmptyMessageDelayed(2, 5000L);
            return;
        }
        timeoutHandler.removeMessages(2);
        boolean done = true;
        for (AccessibilityStep check : checks) {
            check.handleEvent(event, packageName);
            done = check.shouldRetry();
            if (!done) {
                break;
            }
        }
        if (done) {
            succeed();
        }
    }
}
