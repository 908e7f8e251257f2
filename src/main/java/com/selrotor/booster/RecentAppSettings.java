/*
 * Passes the recent-app size limit unchanged to RecentAppProvider.startRecentApp.
 */
package com.selrotor.booster;

import com.tormerio.device.monitor.topapp.RecentAppProvider;

public class RecentAppSettings {
	public static void setRecentAppLimit(final int sizeLimit) {
		RecentAppProvider.startRecentApp(sizeLimit);
	}
}
