/*
 * Tells whether this app's package appears in the colon-separated "enabled_notification_listeners"
 * secure setting. Each entry is parsed as a flattened ComponentName, and entries that fail to
 * parse are skipped. An empty or missing setting gives false.
 */
package com.selrotor.booster;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class NotificationListenerChecker {
	public static boolean isNotificationListenerEnabled(Context context) {
		String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		if (!TextUtils.isEmpty(enabledNotificationListeners)) {
			String[] vals = enabledNotificationListeners.split(":");
			for (String val : vals) {
				ComponentName cn = ComponentName.unflattenFromString(val);
				if (cn != null && TextUtils.equals(context.getPackageName(), cn.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}
}
