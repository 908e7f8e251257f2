/*
 * Checks whether NotificationOrganizerService is running in the current process and, if not,
 * disables and immediately re-enables that service component through PackageManager.
 * ensureServiceRunning is the entry point and calls the toggle only when no running-service entry
 * matches both the component and this process id.
 */
package com.selrotor.booster;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.bridazo.test.module.notificationorganizer.NotificationOrganizerService;

import java.util.List;

public class NotificationServiceToggler {

	public static void ensureServiceRunning() {
		ComponentName componentName = new ComponentName(AppContext2.getContext(),
				NotificationOrganizerService.class);
		ActivityManager manager = (ActivityManager) AppContext2.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		boolean isServiceRunning = false;
		List<ActivityManager.RunningServiceInfo> runningServiceInfo = manager.getRunningServices(Integer.MAX_VALUE);
		// A null service list returns early without toggling.
		if (runningServiceInfo == null) {
			return;
		}
		for (ActivityManager.RunningServiceInfo service : runningServiceInfo) {
			// An entry counts only if it is this component running in this same process id.
			if (service.service.equals(componentName) && service.pid == android.os.Process.myPid()) {
				isServiceRunning = true;
			}
		}
		if (!isServiceRunning) {
			toggleComponentEnabled();
		}
	}

	private static void toggleComponentEnabled() {
		ComponentName componentName = new ComponentName(AppContext2.getContext(),
				NotificationOrganizerService.class);
		PackageManager pm = AppContext2.getContext().getPackageManager();
		// Disable must run before enable so the component actually changes state twice;
		// DONT_KILL_APP keeps the app process alive through both changes.
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
}
