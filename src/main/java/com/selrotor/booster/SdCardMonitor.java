/*
 * Watches primary external storage for APK files and keeps MediaStore in step with them.
 * startMonitoring registers a mount receiver, starts a FileWatcher on the storage root, schedules
 * the periodic job and posts a full scan at most once per five hours; stopMonitoring undoes each
 * of these. Watcher events update MediaStore rows, and file creations and moves into place go to
 * matching SdCardListener entries on each listener's handler. The watching flag is shared with the
 * scan thread, so a running scan ends soon after monitoring stops.
 */
package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SdCardMonitor {
	/**
	 * Handler for each listener's callbacks, passed through HandlerUtils.resolveHandler when an
	 * event is dispatched.
	 */
	private final ConcurrentHashMap<SdCardListener, Handler> listenerHandlers = new ConcurrentHashMap<SdCardListener, Handler>();
	/**
	 * Directories per listener: first is a path prefix, and second says whether files in
	 * subdirectories also count. Notifications iterate these keys, so a listener with no entry
	 * here is never called.
	 */
	private final ConcurrentHashMap<SdCardListener, List<Pair<String, Boolean>>> listenerDirs = new ConcurrentHashMap<SdCardListener, List<Pair<String, Boolean>>>();
	private BroadcastReceiver mediaReceiver;
	/**
	 * Volatile because scanDirectory reads it on the handler thread while start and stop change it
	 * on the caller's thread.
	 */
	private volatile boolean watching;
	private FileWatcher fileWatcher;
	/**
	 * Runs on a dedicated HandlerThread named after the class; job scheduling and scans run there,
	 * off the calling thread.
	 */
	private Handler handler;

	private SdCardMonitor() {
		HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName());
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	public static SdCardMonitor getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * A second call while watching only starts the file watcher and scan if storage was not
	 * mounted before. The mount receiver also calls this on MEDIA_MOUNTED, and the null check
	 * keeps the receiver registered only once.
	 */
	public void startMonitoring() {
		// Storage may have just been mounted. startFileWatcher returns early if a watcher already
		// exists, and scanSdCard applies its own five-hour limit.
		if (watching) {
			startFileWatcher();
			scanSdCard();
			return;
		}
		watching = true;
		if (mediaReceiver == null) {
			mediaReceiver = new MediaMountReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			AppContextHolder.getInstance().getContext().registerReceiver(mediaReceiver, intentFilter);
		}

		startFileWatcher();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// schedule a periodic job that requires charging and an idle device.
					JobScheduleHelper.scheduleJob();
				}
			});
		}
		// The scan may still be skipped by the five-hour limit or an unmounted state.
		scanSdCard();
	}

	public void stopMonitoring() {
		if (!watching) {
			return;
		}
		// Clearing the flag first lets a scan already running on the handler thread stop at its
		// next entry.
		watching = false;
		if (mediaReceiver != null) {
			// With the receiver gone, a later MEDIA_MOUNTED broadcast no longer calls
			// startMonitoring.
			AppContextHolder.getInstance().getContext().unregisterReceiver(mediaReceiver);
			mediaReceiver = null;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					JobScheduleHelper.cancelJob();
				}
			});
		}
		stopFileWatcher();
	}

	/**
	 * 扫描整个SDCard，两次扫描之间至少间隔5小时
	 */
	private void scanSdCard() {
		InterProcessPreferences pref = InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), "LIB_SDCARD_MONITOR_PREFS");

		long lastScannedTime = pref.getLong("PREFS_LAST_SDCARD_SCANNED_TIME", 0L);
		// Example: a last scan at T and a call at T + 4 h give 14,400,000 < 18,000,000, so nothing
		// runs. The first run reads the default 0 and goes ahead.
		if (System.currentTimeMillis() - lastScannedTime < 5L * 60L * 60L * 1000L) {
			Logger3.d("libDevice", "scanSDCard -------> lastScannedTime:" + lastScannedTime);
			return;
		}
		if (!(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
			Logger3.d("libDevice", "scanSDCard -------> not MEDIA_MOUNTED:" + Environment.getExternalStorageState());
			return;
		}

		final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (TextUtils.isEmpty(sdcardPath)) {
			Logger3.d("libDevice", "scanSDCard ------->  sdcardPath is empty");
			return;
		}

		try {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Logger3.d("libDevice", "Scan SDCard start--------------");
					//扫描SDcard目录
					scanDirectory(sdcardPath);
					Logger3.d("libDevice", "Scan SDCard finished ------->");
				}
			});
			//重新设置最后一次扫描SDCard的时间
			InterProcessPreferences.create(AppContextHolder.getInstance().getContext(), "LIB_SDCARD_MONITOR_PREFS").putLong("PREFS_LAST_SDCARD_SCANNED_TIME", System.currentTimeMillis());
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Walks the tree depth-first: children are inserted at the front in listing order. The root
	 * has level 0 and a directory is listed only if its level plus one is at most 5. So
	 * root/a/b/c/d/x.apk is found, because d is level 4, but an APK one level deeper is not.
	 */
	private void scanDirectory(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		List<File> fileArray = new ArrayList<File>();
		List<Integer> fileLevel = new ArrayList<Integer>();
		fileArray.add(new File(path));
		fileLevel.add(0);
		while (!fileArray.isEmpty()) {
			//从头取出，子目录的内容插入到列表前面，最多扫描5层
			File f = fileArray.remove(0);
			int level = fileLevel.remove(0);
			try{
				if (!f.exists()) {
					continue;
				}
				if (f.isFile()) {
					// The extension check ignores case, so both .APK and .apk match; other files
					// are skipped.
					if (f.getName().toLowerCase().endsWith(".apk")) {
						updateMediaStore(f);
					}
					continue;
				}
				level++;
				if (f.isDirectory()&&level<=5) {
					File[] files = f.listFiles();

					// listFiles returns null for unreadable directories or on I/O errors.
					if (files == null) {
						continue;
					}
					for (int i = 0, count = files.length; i < count; i++) {
						fileArray.add(i, files[i]);
						fileLevel.add(i, level);
					}
				}
				// 监控停止后终止扫描
				if (!watching) {
					fileLevel.clear();
					fileArray.clear();
				}
			}catch(Exception e){
				Logger3.d("libDevice", "access security exception");
			}
		}
	}

	private void startFileWatcher(){
		if (!(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
			Logger3.d("libDevice", "startFileWatcher -------> not MEDIA_MOUNTED:" + Environment.getExternalStorageState());
			return;
		}
		final String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		Logger3.d("libDevice", "sdcardPath:" + sdcardPath);
		if (TextUtils.isEmpty(sdcardPath)) {
			Logger3.d("libDevice", "scanSDCard ------->  sdcardPath is empty");
			return;
		}
		// Only one watcher exists at a time, so repeated starts do not add watchers.
		if (fileWatcher != null) {
			Logger3.d("libDevice", "file watcher not null return");
			return;
		}
		fileWatcher = new FileWatcher(sdcardPath, FileWatcher.WATCH_MASK);
		fileWatcher.setListener(new FileWatcher.FileEventListener() {
			@Override
			public void onFileCreated(String path) {
				SdCardMonitor.this.updateMediaStore(new File(path));
				SdCardMonitor.this.notifyFileCreated(path);
			}

			@Override
			public void onFileMovedFrom(String path) {
				// The path no longer exists here, so updateMediaStore deletes its row; only
				// creations and moves in notify listeners.
				SdCardMonitor.this.updateMediaStore(new File(path));
			}

			@Override
			public void onFileDeleted(String path) {
				SdCardMonitor.this.updateMediaStore(new File(path));
			}

			@Override
			public void onFileMovedTo(String path) {
				SdCardMonitor.this.updateMediaStore(new File(path));
				SdCardMonitor.this.notifyFileMoved(path);
			}

			// Content changes are ignored because they do not add or remove files.
			@Override
			public void onFileModified(String path) {

			}
		});
		fileWatcher.startWatching();
	}

	private void stopFileWatcher(){
		if (fileWatcher != null) {
			fileWatcher.stopWatching();
			// Clearing the field lets the next startFileWatcher create a fresh watcher.
			fileWatcher = null;
		}
	}

	/**
	 * Existing files update MediaStore only if they are APKs. A missing path of any type has its
	 * row deleted from the external files table by its _data path.
	 */
	private void updateMediaStore(File file) {
		if (file.exists()) {
			if (file.getName().toLowerCase().endsWith(".apk")) {
				// only scan apk file
				MediaScannerConnection.scanFile(AppContextHolder.getInstance().getContext(),
						new String[] { file.getPath() }, null, null);
			}
		} else {
			// file no longer exists
			AppContextHolder.getInstance().getContext().getContentResolver()
					.delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[] { file.getPath() });
		}
	}

	private void notifyFileCreated(final String filePath) {
		for (final SdCardListener listener : listenerDirs.keySet()) {
			dispatchEvent(filePath, listener, new Runnable() {
				@Override
				public void run() {
					Logger3.d("libDevice", "HSSDCardMonitorMgr notifyFileCreated " + " filePath:" + filePath);
					listener.onFileCreated(filePath);
				}
			});
		}
	}

	private void notifyFileMoved(final String filePath) {
		for (final SdCardListener listener : listenerDirs.keySet()) {
			dispatchEvent(filePath, listener, new Runnable() {
				@Override
				public void run() {
					Logger3.d("libDevice", "HSSDCardMonitorMgr notifyFileMoveTo "  + " filePath:" + filePath);
					listener.onFileMovedTo(filePath);
				}
			});
		}
	}

	/**
	 * For each listener directory that prefixes the path, "dir/" is stripped. A remainder without
	 * "/" is a direct child; otherwise it counts only when second is true. Example: dir
	 * /sdcard/Download gives a.apk, which is posted, and x/a.apk, which is posted only if
	 * recursive. Each matching directory posts once, so overlapping directories deliver the same
	 * event repeatedly.
	 */
	private void dispatchEvent(String sourcePath, SdCardListener listener, Runnable task) {
		List<Pair<String, Boolean>> dirs = listenerDirs.get(listener);
		if (dirs == null) {
			return;
		}
		for (Pair<String, Boolean> dir : dirs) {
			if (sourcePath.startsWith(dir.first)) {
				Handler handler = HandlerUtils.resolveHandler(listenerHandlers.get(listener));
				String subPath = sourcePath.replace(dir.first + "/", "");

				if (!subPath.contains("/")) {
					Logger3.d("libDevice", "ApkDownloaded in listening directory:" + dir.first);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (task != null) {
								task.run();
							}
						}
					});
				} else if (dir.second) {
					Logger3.d("libDevice", "Apk Downloaded in subDirectory of the listening directory:" + dir.first);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (task != null) {
								task.run();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * The instance is created on the first getInstance call, through JVM class initialization.
	 */
	static class SingletonHolder {
		private static final SdCardMonitor INSTANCE = new SdCardMonitor();
	}

	class MediaMountReceiver extends BroadcastReceiver {

		private MediaMountReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When already watching, this call only retries the file watcher and the scan.
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				SdCardMonitor.this.startMonitoring();
			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				SdCardMonitor.this.stopMonitoring();
			}
		}
	}

	/**
	 * Callbacks run on the handler registered for the listener, for paths under its directories.
	 */
	public interface SdCardListener {
		void onFileCreated(String filePath);
		void onFileMovedTo(String filePath);
	}
}
