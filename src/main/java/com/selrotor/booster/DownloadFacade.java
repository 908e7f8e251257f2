/*
 * Lazily builds one process-wide instance and forwards each download operation, keyed by download
 * id, to DownloadManagerImpl's singleton. The first getInstance call stores the context in
 * DownloadRuntime before the constructor sets the runtime's components to null; later calls return
 * the same instance and ignore their context.
 */
package com.selrotor.booster;

import android.content.Context;

import java.util.List;

/**
 * Core Download Manager与Downloader核心模块交互Facade
 */
public class DownloadFacade {

    /**
     * Volatile so a thread that sees a non-null instance outside the lock also sees it fully
     * constructed.
     */
    private static volatile DownloadFacade instance = null;

    public static DownloadFacade getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadFacade.class) {
                // The second check stops two threads that both passed the first check from each
                // building an instance.
                if (instance == null) {
                    DownloadRuntime.setContext(context);
                    instance = new DownloadFacade();
                }
            }
        }
        return instance;
    }

    private DownloadFacade() {
        DownloadRuntime.setComponents((DownloadComponents) null);
    }

    public void pauseDownload(int downloadId) {
        DownloadManagerImpl.getInstance().pause(downloadId);
    }

    public void resumeDownload(int downloadId) {
        DownloadManagerImpl.getInstance().resume(downloadId);
    }

    public void deleteDownload(int downloadId) {
        DownloadManagerImpl.getInstance().delete(downloadId);
    }

    public void removeDownload(int downloadId) {
        DownloadManagerImpl.getInstance().remove(downloadId);
    }

    public void pauseDownloads(List<String> params) {
        DownloadManagerImpl.getInstance().pauseAll(params);
    }

    public com.ss.android.socialbase.downloader.f.c getDownloadInfo(int downloadId) {
        return DownloadManagerImpl.getInstance().getDownloadInfo(downloadId);
    }

    public void restartDownload(int downloadId) {
        DownloadManagerImpl.getInstance().restart(downloadId);
    }

    public void clearDownload(int downloadId) {
        DownloadManagerImpl.getInstance().clear(downloadId);
    }
}
