/*
 * Clears one package's cache by stepping through its Settings details screen: the entry step opens
 * the storage row and the button step clicks clear cache. Each accessibility event goes through
 * onEvent; while another app is in front it reopens the details screen and arms the code 5 timer,
 * otherwise it runs the steps in order and calls succeed once all of them report done.
 */
package com.selrotor.booster;

import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Clears the cache of a package through its app details page in Settings
 */
public class BatchClearCacheProcessor extends BaseTaskProcessor {
    @Override
    public List<AccessibilityStep> createChecks() {
        List<AccessibilityStep> list = new ArrayList<AccessibilityStep>();
        list.add(new AppDetailsEntryStep());
        list.add( new ClearCacheButtonStep());
        return list;
    }

    @Override
    public synchronized void onEvent(final AccessibilityEvent event) {
        // Events that arrive after the run has ended only close the launchpad.
        if (!running.get()) {
            SettingLaunchpad.closeLaunchpad();
        } else {

            if (Build.VERSION.SDK_INT < 14) {
                // Below SDK 14 the run ends at once with code 9.
                finish(9, "VERSION.SDK_INT:" + Build.VERSION.SDK_INT + " not support accessibility action");
                return;
            }
            CharSequence eventPkg = event.getPackageName();
            // Settings and this app's own package both count as being on track; for any other
            // package, the details screen is relaunched and message 2 is armed, which ends the run
            // with code 5 after 5 seconds unless the other branch removes it first.
            if (!TextUtils.isEmpty(eventPkg)
                    && !eventPkg.equals("com.android.settings")
                    && !eventPkg.equals(AppContextHolder.getInstance().getContext().getPackageName())
                    && !timeoutHandler.hasMessages(2)) {
                // Another app is in front: open the app details page again
                SettingLaunchpad.launchAppDetails(packageName);
                timeoutHandler.sendEmptyMessageDelayed(2, 5000L);
            } else {
                // Cancel out can't  open settings
                timeoutHandler.removeMessages(2);
                boolean checkResult = true;
                // A step is offered the event only while every earlier step reports shouldRetry
                // true. Example: the entry step clicks and becomes true, the button step gets the
                // same event, finds no button yet and stays false, so the loop ends without
                // success and waits for the next event.
                for (AccessibilityStep check : checks) {
                    if (checkResult) {
                        check.handleEvent(event, packageName);
                        checkResult = check.shouldRetry();
                    }else{
                        break;
                    }
                }
                // All steps are finished
                if (checkResult ) {
                    succeed();
                }
            }
        }
    }

}
