package com.selrotor.booster;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * One step of a Settings page flow. handled has three states: false means not done yet, true means
 * done, and null means given up. Subclasses return early on true or null.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class AccessibilityStep {
    protected Boolean handled = false;
    protected int attemptCount = 0;

    /**
     *
     * Whether the device name contains htc
     *
     */
    protected boolean isHtcDevice() {
        // Matches on Build.DEVICE, while the other checks use Build.BRAND. Locale.ENGLISH keeps
        // the lowercasing independent of the user's locale.
        return Build.DEVICE.toLowerCase(Locale.ENGLISH).contains("htc");
    }

    protected boolean isGoogleDevice() {
        return Build.BRAND.toLowerCase(Locale.ENGLISH).contains("google");
    }

    protected boolean isSamsungDevice(){
        return Build.BRAND.toLowerCase(Locale.ENGLISH).contains("samsung");
    }

    protected boolean isOppoDevice(){
        return Build.BRAND.toLowerCase(Locale.ENGLISH).contains("oppo");
    }


    /***
     *
     * Get the resources of the Settings app
     *
     * @return null if they can't be loaded
     */
    private Resources getSettingsResources() {
        Resources resource = null;
        try {
            // Any failure, such as a missing Settings package, yields null.
            resource = AppContextHolder.getInstance().getContext().createPackageContext("com.android.settings", Context.CONTEXT_IGNORE_SECURITY).getResources();
        } catch (Exception e) {
        }
        return resource;
    }

    public abstract Boolean handleEvent(AccessibilityEvent event, String pkg);


    protected abstract List<AccessibilityNodeInfo> findTargetNodes(AccessibilityEvent event);

    /**
     * Whether this step is finished (handled or given up)
     *
     * @return
     */
    public boolean shouldRetry() {
        // Returns true for both done (true) and given up (null); only false keeps the caller
        // waiting. Processors move on to the next step on true.
        return handled == null ? true : handled.booleanValue();
    }


    /**
     * Count an attempt on the node and log it
     *
     */
    protected void recordAttempt(AccessibilityNodeInfo node, String pkg) {
        attemptCount++;
        // Gives up after the second attempt, or at once when the node is enabled.
        if (attemptCount > 1 || node.isEnabled()) {
            // More than 1 time or the button is available
            handled = null;
        }
        Logger3.d("libDevice","node isEnabled: "+node.isEnabled() + " !!! ----------->> [" + node.getText() + "] Try:" + attemptCount + " pkg:" + pkg);
    }

    /**
     *
     * Whether the event comes from the Settings app
     *
     */
    protected boolean isSettingsEvent(AccessibilityEvent event) {
        return Build.VERSION.SDK_INT >= 16&& !TextUtils.isEmpty(event.getPackageName()) && event.getPackageName().equals("com.android.settings");
    }

    /**
     * Search accessibility nodes by id
     *
     *
     * @param node
     * @param id
     * @param index
     * @return
     */
    @TargetApi(18)
    protected AccessibilityNodeInfo findNodeByViewId(AccessibilityNodeInfo node, String id, int index) {
        AccessibilityNodeInfo target = null;
        // index is zero-based, so index 1 needs at least two matches. Below API 18 the result is
        // always null.
        if (Build.VERSION.SDK_INT >= 18 && node != null && !TextUtils.isEmpty(id)) {
            List<AccessibilityNodeInfo> nodes = node.findAccessibilityNodeInfosByViewId(id);
            if (nodes != null && nodes.size() >= index + 1) {
                target = nodes.get(index);
            }
        }
        return target;
    }

    /**
     * Get the first node with the given view id
     *
     *
     * @param node
     * @param id
     * @return
     */
    protected AccessibilityNodeInfo findFirstNodeByViewId(AccessibilityNodeInfo node, String id) {
        AccessibilityNodeInfo target = null;
        if (Build.VERSION.SDK_INT >= 18) {
            List<AccessibilityNodeInfo> nodes = node.findAccessibilityNodeInfosByViewId(id);
            if (nodes != null && !nodes.isEmpty()) {
                target = nodes.get(0);
            }
        }
        return target;
    }

    /**
     * Find a node whose text equals the Settings string resource with the given name
     */
    protected AccessibilityNodeInfo findNodeByStringResource(AccessibilityNodeInfo source, String key) {
        AccessibilityNodeInfo target = null;
        Resources resources = getSettingsResources();
        if (resources == null) {
            return target;
        }
        // Resolves Settings' own string so the match uses the device's localized label. An id of 0
        // means no string of that name exists there.
        int id = resources.getIdentifier(key, "string", "com.android.settings");
        if (id == 0) {
            return target;
        }
        String value = resources.getString(id);
        // Text search matches by case-insensitive containment, so the loop keeps only a full
        // match.
        List<AccessibilityNodeInfo> nodes = source.findAccessibilityNodeInfosByText(value);
        if (nodes != null && !nodes.isEmpty()) {
            if (!TextUtils.isEmpty(value)) {
                Iterator<AccessibilityNodeInfo> iterator = nodes.iterator();
                while (iterator.hasNext()) {
                    AccessibilityNodeInfo node = iterator.next();
                    CharSequence text = node.getText();
                    if (!TextUtils.isEmpty(text) && text.toString().equalsIgnoreCase(value)) {
                        return node;
                    }
                }
            } else if (nodes.size() >= 1) {
                return nodes.get(0);
            }
        }
        return target;
    }
}
