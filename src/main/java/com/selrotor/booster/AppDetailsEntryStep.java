/*
 * Clicks, on the Settings installed-app details screen, the parent row of an "android:id/title"
 * label chosen by a device-dependent index. handleEvent keeps only Settings events of that window
 * class, asks findTargetNodes for the label and clicks its parent when the label is enabled. It
 * sets the inherited handled flag to true after a click, when no label qualifies, or on an
 * exception, and from then on every call returns at once.
 */
package com.selrotor.booster;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/***
 *
 *
 * Settings app: clicks the entry on the app details page that leads to the clear cache button
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AppDetailsEntryStep extends AccessibilityStep {

    @Override
    public Boolean handleEvent(AccessibilityEvent event, String pkg) {

        // A null or true flag means this step is over, so the value is returned unchanged and the
        // processor's loop moves on to the next step.
        if (handled == null || handled) {
            return handled;
        }

        Boolean result = handled;
        if (isSettingsEvent(event) == false) {
            return result;
        }

        // Only the installed app details page is handled
        if (event.getClassName().equals("com.android.settings.applications.InstalledAppDetailsTop") == false) {
            return result;
        }

        /**
         * Finds the title label of the entry and clicks its parent node.
         */
        try {

            List<AccessibilityNodeInfo> nodes = findTargetNodes(event);

            // An empty result counts as finished rather than pending, so the processor passes this
            // same event on to the clear cache step.
            if (nodes == null || nodes.isEmpty()) {
                // Nothing to click: this step is done
                handled = true;
                return handled;
            }

            AccessibilityNodeInfo node = nodes.get(0);
            // When the label is disabled, handled stays false and the step tries again on the next
            // event.
            if (node.isEnabled()) {
                // 点击文本标签的父节点
                node.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
                Logger3.d("libDevice","PerformAction Click Succeed ----------------->>>>>>>> [" + node.getText() + "] pkg:" + pkg);

                handled = true;
            }
            node.recycle();
        } catch (Exception e) {
            // Any failure ends the step, so a broken screen does not block the clear cache step;
            // debugging builds rethrow after marking it.
            handled = true;
            if (Logger3.isDebugging()) {
                throw e;
            }
        }
        return handled;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected List<AccessibilityNodeInfo> findTargetNodes(AccessibilityEvent event) {
        List<AccessibilityNodeInfo> result = new ArrayList<AccessibilityNodeInfo>();
        AccessibilityNodeInfo root = event.getSource();
        // The checks run in order, so HTC wins over everything else. Example: an HTC device uses
        // index 0 at any SDK level, an Oppo on M or later also uses 0, a Google brand on M or
        // later uses 2, Samsung on M or later uses 4, and every other device uses 1.
        int id = 1;
        if ((isHtcDevice() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isOppoDevice()))) {
            id = 0;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isGoogleDevice()) {
            id = 2;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isSamsungDevice()) {
            id = 4;
        }
        if (root != null) {
            AccessibilityNodeInfo node = findNodeByViewId(root, "android:id/title", id);
            // The parent is checked here because handleEvent clicks the parent, not the label
            // itself.
            if (node != null && node.getParent() != null && node.getParent().isEnabled() && node.getParent().isClickable()) {
                result.add(node);
            }
        }

        return result;
    }
}
