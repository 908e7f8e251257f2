/*
 * Tracks whether this app holds usage-stats access and tells listeners when that changes. On
 * Lollipop and above, the singleton reads the GET_USAGE_STATS app op when it is created and
 * registers an AppOpsManager watcher. Each change callback rechecks the op and posts the new value
 * to every listener's handler when it differs from the cached flag. Below Lollipop nothing is
 * watched and every query returns false.
 */
package com.selrotor.booster;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UsageAccessMonitor {
	/**
	 * Stores each handler already resolved when the listener is added.
	 */
	private final Map<UsageAccessListener, Handler> listenerHandlers;
	private AppOpsManager appOps;
	/**
	 * Volatile because the app-op callback writes it without holding the monitor that the
	 * synchronized readers hold.
	 */
	private volatile boolean accessGranted;

	private UsageAccessMonitor() {
		listenerHandlers = new ConcurrentHashMap<UsageAccessListener, Handler>();
		accessGranted = false;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			appOps = (AppOpsManager) AppContextHolder.getInstance().getContext().getSystemService(Context.APP_OPS_SERVICE);
			accessGranted = checkUsageAccess();

			watchUsageAccess();
		}
	}

	public static UsageAccessMonitor getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 仅在Usage Access状态已变或Listener重新添加时更新
	 */
	public synchronized boolean isUsageAccessGranted() {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		return accessGranted;
	}

	public synchronized boolean addListener(UsageAccessListener listener) {
		return addListener(listener, null);
	}

	/**
	 * A null listener is not stored, but the cached flag is still refreshed and returned.
	 */
	public synchronized boolean addListener(UsageAccessListener listener, Handler handler) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		if (listener != null) {
			listenerHandlers.put(listener, HandlerUtils.resolveHandler(handler));
		}
		accessGranted = checkUsageAccess();
		return accessGranted;
	}

	public synchronized void removeListener(UsageAccessListener listener) {
		if (listener != null) {
			listenerHandlers.remove(listener);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean checkUsageAccess() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			try {
				// Only MODE_ALLOWED counts, so MODE_DEFAULT and MODE_IGNORED both read as not
				// granted.
				int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
						AppContextHolder.getInstance().getContext().getPackageName());
				Logger3.d("libDevice", "mode:" + mode);
				return mode == AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
				// Debug builds rethrow; other builds log the exception and report false.
				if (Logger3.isDebug()) {
					throw e;
				}
				ThrowableExtension.printStackTrace(e);
			}
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void watchUsageAccess() {
		try {
			appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, AppContextHolder.getInstance().getContext().getPackageName(), new AppOpsManager.OnOpChangedListener() {
				@Override
				public void onOpChanged(String op, String packageName) {
					boolean isGranted = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
							AppContextHolder.getInstance().getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED;
					// Listeners hear only real changes. A change already picked up by
					// addListener's refresh matches the cache and is not reported.
					if (isGranted != accessGranted) {
						accessGranted = isGranted;
						Logger3.d("libDevice", "isUsageAccessGranted:" + accessGranted);
						notifyListeners(accessGranted);
					}
				}
			});
		} catch (IllegalArgumentException e) {
			// 不支持监听该op时忽略
		}
	}

	private void notifyListeners(final boolean isGranted) {
		for (final UsageAccessListener listener : listenerHandlers.keySet()) {
			Handler handler = listenerHandlers.get(listener);
			// Every stored handler was resolved in addListener.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onUsageAccessChanged(isGranted);
						}
					}
				});
			}
		}
	}

	static class SingletonHolder {
		private static final UsageAccessMonitor INSTANCE = new UsageAccessMonitor();
	}

	public interface UsageAccessListener {
		void onUsageAccessChanged(boolean isGranted);
	}
}
