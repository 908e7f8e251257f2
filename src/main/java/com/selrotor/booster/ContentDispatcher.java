/*
 * Shows a ContentPlacement built from the placement key, label and deep link on the given
 * activity.
 */
package com.selrotor.booster;

public class ContentDispatcher {
    public static void showContent(BoosterBaseActivity activity, String placementKey, String label, String deepLink) {
        activity.showDialogSafely(new ContentPlacement(activity, placementKey, label, deepLink));
    }
}
