/*
 * Keeps the set of apps used within a retention window given in minutes to start. With usage
 * access, getRecentApps reads package names from UsageStatsManager events. Without it, a
 * TopAppMonitor listener stamps each package with the time it leaves the foreground in
 * manualRecentApps. updateMonitorStyle chooses between these modes and runs again whenever usage
 * access or the accessibility service changes state. stop removes the subscriptions and clears the
 * stamped records.
 */
package com.selrotor.booster;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录最近使用的应用
 */
public class RecentAppManager {

	/**
	 * Package last reported in the foreground; it is stamped into manualRecentApps only when
	 * another report replaces it.
	 */
	private String currentPackage;
	/**
	 * Package name mapped to the time in ms when it left the foreground; a concurrent map, so
	 * pruning and reading do not fail while callbacks add entries.
	 */
	private Map<String, Long> manualRecentApps = new ConcurrentHashMap<>();
	/**
	 * Zero until start runs, which leaves the usage query window empty and expires a manual record
	 * as soon as any time has passed.
	 */
	private int retentionMinutes; // set via start(int), in minutes

	/**
	 * Example: reports A then B stamp A with the current time and make B current. A repeated
	 * report for B restamps B. Empty names are ignored, so they never replace the current package.
	 */
	private TopAppMonitor.AppChangeListener topAppListener = new TopAppMonitor.AppChangeListener() {
		@Override
		public void onTopAppChanged(String packageName) {
			Logger3.d("RecentLog", "onChanged() packageName = " + packageName);
			if (!TextUtils.isEmpty(packageName)) {
				if (!TextUtils.isEmpty(currentPackage)) {
					Logger3.d("RecentLog", "onChanged() currentAppPkgName = " + currentPackage);
					// put timestamp and pkg to Map
					manualRecentApps.put(currentPackage, System.currentTimeMillis());
					// 清除过期记录
					pruneExpired();
				}
				currentPackage = packageName;
			}
		}
	};

	private UsageAccessMonitor.UsageAccessListener usageListener = new UsageAccessMonitor.UsageAccessListener() {
		@Override
		public void onUsageAccessChanged(boolean isGranted) {
			Logger3.d("RecentLog", "RecentAppManager.onPermissionChanged() isGranted = " + isGranted);
			// Usage access decides which source is used, so a grant or revoke switches the mode.
			updateMonitorStyle();
		}
	};

	private AccessibilityServiceClient.AccessibilityListener accessibilityListener = new AccessibilityServiceClient.AccessibilityListener() {
		@Override
		public void onReady() {
			Logger3.d("RecentLog", "RecentAppManager.onAvailable()");
			// Accessibility availability decides whether top-app polling runs while usage access
			// is missing.
			updateMonitorStyle();
		}

		@Override
		public void onError(int errorCode, String packageName) {
			Logger3.d("RecentLog", "RecentAppManager.onUnavailable()");
			updateMonitorStyle();
		}

		@Override
		public void onEvent(AccessibilityEvent event) {

		}
	};


	/**
	 * 获取最近使用的应用列表
	 * */
	public ArrayList<String> getRecentApps() {
		Logger3.d("RecentLog", "RecentAppManager.getRecentApp() ");
		// The list can contain duplicates: each usage event adds its package, and the manual keys
		// are appended without checking. Only the current package is checked for presence.
		ArrayList<String> recentAppList = new ArrayList<>();

		// get recents log from UsageStats
		if (UsageAccessMonitor.getInstance().isUsageAccessGranted()) {
			UsageStatsManager usageStatsManager = (UsageStatsManager) AppContextHolder.getInstance().getContext().getSystemService(Context.USAGE_STATS_SERVICE);
			// A window of retentionMinutes 30 covers the last 1,800,000 ms; the 60L factor does
			// the multiplication in long arithmetic.
			UsageEvents usageEvents = usageStatsManager.queryEvents(System.currentTimeMillis() - retentionMinutes * 60L * 1000L, System.currentTimeMillis());
			while (usageEvents.hasNextEvent()) {
				UsageEvents.Event event = new UsageEvents.Event();
				usageEvents.getNextEvent(event);
				recentAppList.add(event.getPackageName());
				Logger3.d("RecentLog", "RecentAppManager.getRecentApp() event.getPackageName() = " + event.getPackageName());
			}
		}
		// get recents log from manualRecentApps
		pruneExpired();
		Logger3.d("RecentLog", "RecentAppManager.getRecentApp() manualRecentAppMap.size()" + manualRecentApps.size());
		recentAppList.addAll(manualRecentApps.keySet());
		// add currentApp to recent list

		if (!TextUtils.isEmpty(currentPackage) && !recentAppList.contains(currentPackage)) {
			recentAppList.add(currentPackage);
		}
		Logger3.d("RecentLog", "RecentAppManager.getRecentApp() recentAppList.size() = " + recentAppList.size());
		return recentAppList;
	}


	private void updateMonitorStyle() {

		Logger3.d("RecentLog", "RecentAppManager.updateMonitorStyle()");

		// With usage access, the manual listener is removed and TopAppProvider.stopMonitor is
		// called with this tag. Without it, the listener is added, and the provider is started at
		// a 1000 ms interval only when accessibility is available; otherwise stopMonitor is
		// called.
		if (UsageAccessMonitor.getInstance().isUsageAccessGranted()) {
			TopAppMonitor.getInstance().removeListener(topAppListener);
			TopAppMonitor.getInstance().setOwnerTag("RecentAppManager");
			Logger3.d("RecentLog", "RecentAppManager.updateMonitorStyle() have UsageAccess");
		} else {
			TopAppMonitor.getInstance().addListener(topAppListener);
			if (AccessibilityServiceClient.getInstance().isAccessibilityAvailable()) {
				TopAppMonitor.getInstance().setInterval(1_000L, "RecentAppManager");
			} else {
				TopAppMonitor.getInstance().setOwnerTag("RecentAppManager");
			}
		}
	}

	private void pruneExpired() {
		Set<String> expired = new HashSet<>();
		for (String key : manualRecentApps.keySet()) {
			// An entry expires once it is older than the window, for example 10 minutes = 600,000
			// ms.
			if (System.currentTimeMillis() - manualRecentApps.get(key) > retentionMinutes * 60L * 1000L) {
				expired.add(key);
			}
		}
		for (String key : expired) {
			manualRecentApps.remove(key);
		}
	}

	/**
	 * retentionMinutes为最近应用的保留时长，单位分钟
	 */
	public void start(int retentionMinutes) {
		// The window is stored before updateMonitorStyle, so callbacks that follow use the new
		// value.
		this.retentionMinutes = retentionMinutes;
		updateMonitorStyle();
		// UsageAccessMonitor.addListener also re-reads the usage permission into that monitor's
		// cached flag.
		UsageAccessMonitor.getInstance().addListener(usageListener);
		AccessibilityServiceClient.getInstance().addListener(accessibilityListener);
	}

	public void stop() {
		TopAppMonitor.getInstance().removeListener(topAppListener);
		TopAppMonitor.getInstance().setOwnerTag("RecentAppManager");
		UsageAccessMonitor.getInstance().removeListener(usageListener);
		AccessibilityServiceClient.getInstance().removeListener(accessibilityListener);
		// currentPackage is kept, so a later start still knows the last foreground app.
		manualRecentApps.clear();
	}

}
