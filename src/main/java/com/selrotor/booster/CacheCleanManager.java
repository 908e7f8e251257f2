/*
 * Runs one cache-cleaning job in JunkService and relays its events to listeners, each on its own
 * Handler. startClean sets the running flag and binds; ServiceConnectionCallback then starts the
 * scan with a ScanResultCallback, which reports back through the dispatch methods below. Progress
 * passes only while running is set, and the first result or error clears it, so a run ends with at
 * most one terminal event, after which reset sends cancelClean and drops all listeners.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.service.JunkService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 文件缓存清理工具类
 */

public class CacheCleanManager {
    /**
     * Maps each listener to the Handler its callbacks are posted on; the concurrent map lets
     * listeners be added or removed while a dispatch loop iterates.
     */
    private final Map<CacheCleaner.CacheCleanListener, Handler> listeners = new ConcurrentHashMap<>();
    /**
     * Set by startClean and cleared by the first terminal event; ServiceConnectionCallback reads
     * it to drop a connection that arrives after a cancel.
     */
    final AtomicBoolean running = new AtomicBoolean(false);

    public boolean isRunning() {
        return running.get();
    }

    /**
     * Assigned by ServiceConnectionCallback to the ScanResultCallback handed to the remote service
     * for the current run.
     */
    CacheCleanServiceInterface serviceCallback;

    /**
     * 开始清理缓存
     */

    public void startClean(boolean junkCacheOnly, List<String> ignoredList, long minFileSize) {
        // A second call while a run is active is ignored, so only one connection and scan exist at
        // a time.
        if (!this.running.compareAndSet(false, true)) {
            return;
        }
        final RemoteServiceConnector connector = new RemoteServiceConnector();
        connector.connect(new Intent(AppContextHolder.getInstance().getContext(), JunkService.class), new ServiceConnectionCallback(this, connector, junkCacheOnly, ignoredList, minFileSize));
    }

    /**
     * 取消当前清理任务
     */

    public void stopService() {
        // Ends the run first, so listeners get error 1 only if a run was active; a stopped manager
        // still binds and sends cancelClean.
        dispatchError(1, "Canceled");
        final RemoteServiceConnector connector = new RemoteServiceConnector();
        connector.connect(new Intent(AppContextHolder.getInstance().getContext(), JunkService.class), new RemoteServiceConnector.ConnectionListener() {
            @Override
            public void onConnected(final IBinder service) {
                try {
                    CacheServiceLocator.CacheServiceProxy.wrap(service).cancelClean();
                }
                catch (final Exception e2) {
                    ThrowableExtension.printStackTrace(e2);
                }
                connector.disconnect();
            }
            
            @Override
            public void onDisconnected() {
                connector.disconnect();
            }
        });
    }

    /**
     * 添加回调
     *
     * @param listener 回调接口
     * @param handler 回调线程
     */

    public void addListener(final CacheCleaner.CacheCleanListener listener, final Handler handler) {
        if (listener != null) {
            // A listener added twice keeps one entry, and the later Handler replaces the earlier
            // one.
            this.listeners.put(listener, HandlerUtils.resolveHandler(handler));
        }
    }

    /**
     * 移除回调，没有回调时取消任务
     */
    
    public void removeListener(final CacheCleaner.CacheCleanListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
            if (this.listeners.isEmpty()) {
                this.stopService();
            }
        }
    }

    /**
     * 取消任务并清空所有的回调
     */
    
    public void reset() {
        // Cancels before clearing, so an active run's error 1 is still posted to the current
        // listeners.
        this.stopService();
        this.listeners.clear();
    }

    /**
     * 通知客户端 onCompleted 事件
     */

    final void notifyCompleted() {
        if (!this.running.get()) {
            return;
        }
        for (final CacheCleaner.CacheCleanListener listener : this.listeners.keySet()) {
            final Handler handler = this.listeners.get(listener);
            // The entry can vanish between keySet and get if a listener is removed concurrently,
            // so a null Handler is skipped.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted();
                    }
                });
            }
        }
    }

    /**
     * 通知客户端已发现文件
     */

    void dispatchFileFound(final int current, final int total, final HSCommonFileCache cacheFile) {
        if (!this.running.get()) {
            return;
        }
        for (final CacheCleaner.CacheCleanListener listener : this.listeners.keySet()) {
            final Handler handler = this.listeners.get(listener);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFileFound(current, total, cacheFile);
                    }
                });
            }
        }
    }

    /**
     * 通知客户端最终结果，只在任务运行中时生效一次
     */

    void dispatchResult(final Map<String, List<HSCommonFileCache>> foundFiles, final long totalSize) {
        // Only the call that clears the flag dispatches, so a result arriving after an error or
        // cancel is dropped.
        if (!this.running.compareAndSet(true, false)) {
            return;
        }
        for (final CacheCleaner.CacheCleanListener listener : this.listeners.keySet()) {
            final Handler handler = this.listeners.get(listener);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(foundFiles, totalSize);
                        }
                    }
                });
            }
        }
        // Runnables already posted keep their captured listener, so clearing the map here does not
        // stop this result from being delivered.
        reset();
    }

    /**
     * 通知客户端清理错误，只在任务运行中时生效一次
     *
     * @param error 错误类型
     * @param message 错误描述
     */

    void dispatchError(final int error, final String message) {
        if (!this.running.compareAndSet(true, false)) {
            return;
        }
        for (final CacheCleaner.CacheCleanListener listener : this.listeners.keySet()) {
            final Handler handler = this.listeners.get(listener);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(error, message);
                        }
                    }
                });
            }
        }
        this.reset();
    }

}
