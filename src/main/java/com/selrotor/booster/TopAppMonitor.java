/*
 * Singleton front for TopAppProvider. It wraps each AppChangeListener in a Binder stub so the
 * provider can call it, and keeps a listener-to-stub map so removal unregisters the same stub. It
 * also forwards interval, stop and top-app queries. Callbacks run on the handler given at
 * registration, or directly on the calling thread when that handler is null.
 */
package com.selrotor.booster;

import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.monitor.topapp.TopAppProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TopAppMonitor {
	private final Map<AppChangeListener, TopAppListener> listenerMap;

	private TopAppMonitor() {
		listenerMap = new ConcurrentHashMap<AppChangeListener, TopAppListener>();
	}

	public static TopAppMonitor getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void addListener(AppChangeListener listener) {
		addListener(listener, HandlerUtils.resolveHandler((Handler) null));
	}

	public void addListener(final AppChangeListener listener, final Handler handler) {
		if (listener == null) {
			return;
		}
		// Each call creates a new stub. Adding the same listener again stores the newer stub, and
		// removeListener unregisters only that one.
		TopAppListener.TopAppListenerStub topAppListener = new TopAppListener.TopAppListenerStub() {
			@Override
			public void onTopAppChanged(final String packageName) {
				if (handler == null) {
					listener.onTopAppChanged(packageName);
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onTopAppChanged(packageName);
						}
					});
				}
			}
		};
		listenerMap.put(listener, topAppListener);
		TopAppProvider.registerRemoteListener(topAppListener);
	}

	public void removeListener(AppChangeListener listener) {
		if (listener == null) {
			return;
		}
		// A listener never added finds no stub, and nothing is unregistered.
		TopAppListener topAppListener = listenerMap.remove(listener);
		if (topAppListener != null) {
			TopAppProvider.unregisterRemoteListener(topAppListener);
		}
	}

	/**
	 * 以intervalMs为间隔启动top app监控
	 * */
	public void setInterval(long intervalMs, String callerTag) {
		TopAppProvider.startMonitor(intervalMs, callerTag);
	}

	public void setOwnerTag(String callerTag) {
		TopAppProvider.stopMonitor(callerTag);
	}

	/**
	 * Returns "" when the provider throws in a non-debug build; in debug builds the exception is
	 * rethrown.
	 */
	public String getTopAppPackage() {
		String topApp = "";
		try {
			topApp = TopAppProvider.getTopApp();
		} catch (Exception e) {
			if (Logger3.isDebug()) {
				throw e;
			}
			ThrowableExtension.printStackTrace(e);
		}
		return topApp;
	}

	static class SingletonHolder {
		private static final TopAppMonitor INSTANCE = new TopAppMonitor();
	}

	public interface AppChangeListener {
		void onTopAppChanged(String packageName);
	}
}
