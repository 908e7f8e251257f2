package com.selrotor.booster;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicks one button or row of a Settings page. It is found by the label Settings shows for it,
 * given as the names of Settings' own string resources (they differ between Android versions),
 * or else by its view id. A disabled button means there is nothing to do there: after a second
 * look the step gives up, so the flow moves on.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SettingsButtonStep extends AccessibilityStep {
    private final String viewId;
    private final String[] labelNames;

    /**
     * @param viewId     full view id to fall back on, or null
     * @param labelNames Settings string resource names of the label, tried in order
     */
    public SettingsButtonStep(String viewId, String... labelNames) {
        this.viewId = viewId;
        this.labelNames = labelNames;
    }

    @Override
    public Boolean handleEvent(AccessibilityEvent event, String pkg) {
        if (handled == null || handled || !isSettingsEvent(event)) {
            return handled;
        }
        List<AccessibilityNodeInfo> nodes = findTargetNodes(event);
        if (nodes.isEmpty()) {
            return handled;
        }
        AccessibilityNodeInfo node = nodes.get(0);
        if (node.isEnabled()) {
            // A label inside a list row is not clickable itself; the row is.
            AccessibilityNodeInfo target = node.isClickable() || node.getParent() == null ? node : node.getParent();
            target.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            Logger3.d("libDevice", "PerformAction Click Succeed [" + node.getText() + "] pkg:" + pkg);
            handled = true;
        } else {
            recordAttempt(node, pkg);
        }
        return handled;
    }

    @Override
    protected List<AccessibilityNodeInfo> findTargetNodes(AccessibilityEvent event) {
        List<AccessibilityNodeInfo> result = new ArrayList<>();
        AccessibilityNodeInfo root = event.getSource();
        if (root == null) {
            return result;
        }
        for (String name : labelNames) {
            AccessibilityNodeInfo node = findNodeByStringResource(root, name);
            if (node != null) {
                result.add(node);
                return result;
            }
        }
        if (viewId != null) {
            AccessibilityNodeInfo node = findFirstNodeByViewId(root, viewId);
            if (node != null) {
                result.add(node);
            }
        }
        return result;
    }
}
