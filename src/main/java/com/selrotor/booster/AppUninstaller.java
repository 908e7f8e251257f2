/*
 * Takes apps one at a time through the system uninstall screen and reports each result. start()
 * opens the screen for the first pending app. The caller then calls checkUninstallResult() once
 * the user is back, which checks whether the package is still installed, tells the listener, and
 * opens the next screen. A final count is sent when the list runs dry.
 */
package com.selrotor.booster;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.common.HSAppInfo;

import java.util.List;

public class AppUninstaller {
    private UninstallListener listener;
    private Context context;
    /**
     * Consumed from the front by uninstallCurrent(), so the caller's list shrinks as the run goes
     * on.
     */
    private List<HSAppInfo> pendingApps;
    /**
     * Cleared after its result is checked, so a repeated check does not report the same app twice.
     */
    private HSAppInfo currentApp;
    private int removedCount;

    public AppUninstaller(Context context, List<HSAppInfo> pendingApps, UninstallListener listener) {
        this.context = context;
        this.pendingApps = pendingApps;
        this.listener = listener;
    }

    public void checkUninstallResult() {
        if (this.currentApp != null) {
            try {
                // Still installed: the uninstall did not happen
                this.context.getPackageManager().getApplicationInfo(this.currentApp.getPackageName(), 0);
                if (this.listener != null) {
                    this.listener.onAppUninstallFailed(currentApp);
                }
            } catch (PackageManager.NameNotFoundException e) {
                if (this.listener != null) {
                    this.listener.onAppUninstalled(currentApp);
                }
                removedCount++;
            }
            this.currentApp = null;
        }
        if (this.pendingApps.isEmpty()) {
            if (this.listener != null) {
                this.listener.onUninstallFinished(this.removedCount);
                // Dropping the listener makes onUninstallFinished fire at most once, even if this
                // method is called again.
                this.listener = null;
            }
        } else {
            uninstallCurrent();
        }
    }

    public void start() {
        uninstallCurrent();
    }

    private void uninstallCurrent() {
        if (this.pendingApps != null && !this.pendingApps.isEmpty()) {
            try {
                // If startActivity below throws, this app stays current with no screen shown, so
                // the next check reports it as failed.
                this.currentApp = this.pendingApps.remove(0);
                Intent intent = new Intent("android.intent.action.DELETE");
                intent.setData(Uri.parse("package:" + this.currentApp.getPackageName()));
                intent.addFlags(268435456);
                this.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public interface UninstallListener {
        void onAppUninstallFailed(HSAppInfo appInfo);
        void onAppUninstalled(HSAppInfo appInfo);
        void onUninstallFinished(int removedCount);
    }
}
