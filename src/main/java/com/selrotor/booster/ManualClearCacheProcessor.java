/*
 * Runs the same two steps for one package but opens Settings through LaunchpadActivity instead of
 * launching the details screen in start. start only records the package and callback and arms the
 * timeout; the first event from another app starts the activity with the package as an extra and
 * arms message 2 for timeoutSeconds. Other events run the steps in order, and succeed ends the run
 * once all of them are done. start keeps the step list built at construction, so an instance's
 * steps are fresh only on its first run.
 */
package com.selrotor.booster;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.clean.accessibility.agent.LaunchpadActivity;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ManualClearCacheProcessor extends BaseTaskProcessor {
    @Override
    public List<AccessibilityStep> createChecks() {
        List<AccessibilityStep> list = new ArrayList<>();
        list.add(new AppDetailsEntryStep());
        list.add(new ClearCacheButtonStep());
        return list;
    }

    @Override
    public void onEvent(AccessibilityEvent event) {
        // Another app is in front: open the app details page again through LaunchpadActivity
        if (event.getPackageName() != null
                && (event.getPackageName().equals("com.android.settings") == false)
                && (event.getPackageName().equals(AppContextHolder.getInstance().getContext().getPackageName()) == false)
                && !timeoutHandler.hasMessages(2)) {
            Logger3.d("libDevice", "ManualClearCacheProcessor processEvent startSetting");
            Intent i = new Intent(new Intent(AppContextHolder.getInstance().getContext(), LaunchpadActivity.class));
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
            // together with SINGLE_TOP reuses an existing LaunchpadActivity, which then receives
            // the intent through onNewIntent.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.setAction("action_start_setting_detail");
            i.putExtra("START_SETTING_DETAIL_APP_PACKAGE_NAME", packageName);

            AppContextHolder.getInstance().getContext().startActivity(i);
            // If Settings is not seen before this fires, the base handler ends the run with code
            // 5.
            timeoutHandler.sendEmptyMessageDelayed(2, timeoutSeconds * 1000);
        } else {
            // Cancel out can't  open settings
            timeoutHandler.removeMessages(2);
            boolean checkResult = true;
            // Same ordering as the batch processor: a step that is still false stops the loop, and
            // success needs every step to report true.
            for (AccessibilityStep check : checks) {
                if (checkResult) {
                    check.handleEvent(event, packageName);
                    checkResult = check.shouldRetry();
                }else{
                    break;
                }
            }
            // All steps are finished
            if (checkResult){
                succeed();
            }
        }
    }

    /**
     * Unlike the base start, this leaves stopped and the step list as they are and opens nothing;
     * Settings is first opened by onEvent.
     */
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
                            if (Logger3.isDebugging()) {
                                throw e;
                            }
                        }
                    }
                }
            });
        } else {

            this.packageName = pkgName;
            this.callback = callback;
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.sendEmptyMessageDelayed(1, timeoutSeconds * 1000);
        }
    }

}
