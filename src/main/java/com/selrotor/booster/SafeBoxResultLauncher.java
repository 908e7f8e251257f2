/*
 * Opens SafeBoxResultActivity as done-page content with no transition, passing the toolbar title,
 * labels, module name and origin as extras. Each show raises the stored show count, which
 * SafeBoxResultLauncherProvider checks so this content is offered only until it has been shown
 * once.
 */
package com.selrotor.booster;

import android.app.Activity;
import android.content.Intent;

public class SafeBoxResultLauncher implements DonePageContent {

    @Override
    public void show(Activity activity, String moduleName, String origin, String title, CharSequence label, CharSequence subTitle) {
        Intent intent = new Intent();
        intent.setClass(activity, SafeBoxResultActivity.class);
        intent.putExtra("EXTRA_KEY_TOOLBAR_TITLE", title);
        // Null labels are sent as empty strings rather than as null extras.
        intent.putExtra("EXTRA_KEY_LABEL_TITLE", label != null ? label : "");
        intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", subTitle != null ? subTitle : "");
        intent.putExtra("EXTRA_KEY_MODULE_NAME", moduleName);
        intent.putExtra("EXTRA_KEY_ORIGIN", origin);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        // The count is raised right after the start request, whether or not the screen is later
        // seen.
        SafeBoxSettings.setShowCount(SafeBoxSettings.getShowCount() + 1);
    }

    @Override
    public String getContentKey() {
        return "SafeBox";
    }
}
