/*
 * Clicks the clear cache button on a Settings screen. findTargetNodes first looks for a node whose
 * text equals Settings' own clear_cache_btn_text string, and falls back to a
 * com.android.settings:id/button node by index. handleEvent clicks an enabled
 * android.widget.Button candidate and marks the step done once any Button-class candidate is seen.
 */
package com.selrotor.booster;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Clicks the clear cache button on the app details page
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ClearCacheButtonStep extends AccessibilityStep {
    @Override
    public Boolean handleEvent(AccessibilityEvent event, String pkg) {
        if (handled == null || handled) {
            return handled;
        }

        Boolean result = handled;
        if (isSettingsEvent(event) == false) {
            return result;
        }

        try {

            List<AccessibilityNodeInfo> nodes = findTargetNodes(event);
            if (nodes != null && !nodes.isEmpty()) {
                for (AccessibilityNodeInfo node : nodes) {
                    // Candidates of another class leave handled false, so the step waits for the
                    // next event.
                    if (node.getClassName().equals("android.widget.Button")) {
                        if (node.isEnabled()) {
                            node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            Logger3.d("libDevice","PerformAction Clear Cache Succeed ---------------------------->>>>>>>>>>>>>>>>>>>> [" + node.getText() + "] pkg:" + pkg);
                        }
                        // Set even when the button is disabled, so a disabled button ends the step
                        // without a click.
                        handled = true;
                    }
                    node.recycle();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            if (Logger3.isDebugging()) {
                throw e;
            }
        }

        return handled;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected List<AccessibilityNodeInfo> findTargetNodes(AccessibilityEvent event) {
        List<AccessibilityNodeInfo> result = new ArrayList<AccessibilityNodeInfo>();

        if (isSettingsEvent(event) == false) {
            return result;
        }

        AccessibilityNodeInfo root = event.getSource();
        if (root != null) {
            // Reading the string from Settings' own resources makes the match follow the device's
            // current language.
            AccessibilityNodeInfo clearCacheButton = findNodeByStringResource(root, "clear_cache_btn_text");
            if (clearCacheButton != null) {
                result.add(clearCacheButton);
            } else {
                // Example: the second matching node (index 1) is used on most devices and the
                // third (index 2) on HTC; findNodeByViewId returns null when there are too few
                // matches or the SDK is below 18.
                int location = 1;
                if (isHtcDevice()) {
                    location = 2;
                }
                clearCacheButton = findNodeByViewId(root, "com.android.settings:id/button", location);
                if (clearCacheButton != null) {
                    result.add(clearCacheButton);
                }
            }
        }
        return result;
    }

}
