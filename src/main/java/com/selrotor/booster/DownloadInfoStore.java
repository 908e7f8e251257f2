/*
 * Storage contract for download info records and their chunks: lookups by id, offset, group, name,
 * URL or host, plus writes for chunk offsets, progress, status and byte counts.
 * DownloadResponseHandler takes one from DownloadRuntime and, when it is also a HandlerProvider,
 * uses the status sink and speed recorder it supplies as further stores of this same type.
 */
package com.selrotor.booster;

import java.util.List;

public interface DownloadInfoStore {

    void saveInfo(com.ss.android.socialbase.downloader.f.c info);

    com.ss.android.socialbase.downloader.f.c getDownloadInfo(int id);

    com.ss.android.socialbase.downloader.f.c findLatestInfo(int id);

    com.ss.android.socialbase.downloader.f.c findNextInfo(int id, long offset);

    com.ss.android.socialbase.downloader.f.c findInfoAtOffset(int id, long offset);

    com.ss.android.socialbase.downloader.f.c createInfo(int id, long size, String name, String path);

    com.ss.android.socialbase.downloader.f.c findInfoByGroup(int id, int group);

    com.ss.android.socialbase.downloader.f.c findSuccessInfo(int id);

    com.ss.android.socialbase.downloader.f.c findCompletedInfo(int id);

    com.ss.android.socialbase.downloader.f.c findInfoByIdAndOffset(int id, long offset);

    List<com.ss.android.socialbase.downloader.f.c> findInfosByName(String name);

    List<com.ss.android.socialbase.downloader.f.c> findInfosByUrl(String url);

    List<com.ss.android.socialbase.downloader.f.c> findInfosByHost(String host);

    void updateChunk(DownloadChunk downloadChunk);

    /**
     * Takes a single chunk index; DownloadResponseHandler passes either a sub-chunk's chunk index
     * or a host chunk's index here.
     */
    void updateOffset(int downloadId, int chunkIndex, long offset);

    void updateProgress(int downloadId, int hostChunkIndex, int chunkIndex, long offset);

    void updateStatus(int downloadId, int hostChunkIndex, int chunkIndex, int value);

    com.ss.android.socialbase.downloader.f.c updateCurBytes(int downloadId, long curBytes);

    void insertChunk(DownloadChunk chunk);

    List<DownloadChunk> findChunks(int downloadId);

    void deleteInfo(int downloadId);

    boolean removeDownloadInfo(com.ss.android.socialbase.downloader.f.c info);

    boolean hasDownloadInfo(int downloadId);
}
