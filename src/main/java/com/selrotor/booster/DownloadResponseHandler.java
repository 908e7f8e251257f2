/*
 * Copies one chunk's response stream into the download file at the chunk's current offset and
 * keeps stored progress in step. handleResponse seeks the output to curOffset, then per buffer:
 * trims to the remaining length, writes, advances curOffset, saves progress through the status
 * sink, and flushes and reports through the speed recorder when forced or throttling allows. pause
 * and cancel may come from other threads; they set volatile flags the loop checks around each
 * read. Once the loop ends normally, the bytes received must equal chunkContentLength.
 */
package com.selrotor.booster;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

public class DownloadResponseHandler {
    private static String TAG = DownloadResponseHandler.class.getSimpleName();

    private ChunkOutputStream outputWriter;

    /**
     * Absolute file position of the next write; curOffset - handleStartOffset is the bytes written
     * this pass, e.g. start 1000 and curOffset 1500 means 500 received.
     */
    private long curOffset;
    private long handleStartOffset;
    /**
     * Baselines for tryNotifyProgress; both start at zero, so the first check sees the whole
     * offset and uptime as its delta.
     */
    private volatile long lastSpeedOffset = 0L;
    private volatile long lastNotifyTime = 0L;
    private volatile long chunkContentLength;
    private volatile long endOffset;
    /**
     * Once set, neither flag is cleared anywhere in this class.
     */
    private volatile boolean paused;
    private volatile boolean cancelled;
    private final com.ss.android.socialbase.downloader.f.c downloadInfo;
    private final InputStreamProvider inputProvider;
    private final DownloadChunk chunkInfo;
    private int bufferSize;
    private DownloadInfoStore downloadStore;
    private ResponseSink statusSink;
    private SpeedRecorder speedRecorder;
    private final ChunkProgressListener progressListener;

    public DownloadResponseHandler(com.ss.android.socialbase.downloader.f.c info, InputStreamProvider inputProvider,
                                   DownloadChunk chunkInfo, ChunkProgressListener progressListener) {
        this.downloadInfo = info;
        this.downloadStore = DownloadRuntime.getDownloadInfoStore();
        // Otherwise statusSink and speedRecorder stay null: updateDownloadInfo then returns at
        // once and flushAndNotify flushes without reporting.
        if (this.downloadStore instanceof HandlerProvider) {
            HandlerProvider provider = (HandlerProvider) this.downloadStore;
            this.statusSink = provider.getResponseSink();
            this.speedRecorder = provider.getSpeedRecorder();
        }
        this.inputProvider = inputProvider;
        this.chunkInfo = chunkInfo;
        this.progressListener = progressListener;
        this.bufferSize = DownloadRuntime.getBufferSize();
        // Starts from the chunk's saved offset, so a resumed chunk continues where it stopped and
        // counts only new bytes.
        this.curOffset = chunkInfo.getCurrentOffset();
        this.handleStartOffset = curOffset;

        Logger3.debug(TAG, "DownloadResponseHandler isHostChunk():" + chunkInfo.isHostChunk() + " downloadChunk!=null:" + (chunkInfo.getDownloadChunk() != null));
        if (chunkInfo.isHostChunk()) {
            chunkContentLength = chunkInfo.getTotalContentLength();
        } else {
            chunkContentLength = chunkInfo.getContentLength(false);
        }
        endOffset = chunkInfo.getEndOffset();
    }

    public long getCurOffset() {
        return curOffset;
    }

    private boolean isStopped() {
        return paused || cancelled;
    }

    /**
     * Only the first call closes the input; repeated calls do nothing.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            dispatchStreamClose();
        }
    }

    public void cancel() {
        if (!cancelled) {
            cancelled = true;
            dispatchStreamClose();
        }
    }

    /**
     * Runs the close on the runtime executor so the caller does not wait; a read blocked in
     * handleResponse then fails and the catch drops it if ignorable. Without an executor nothing
     * is closed and the loop sees the flag only after its current read returns.
     */
    private void dispatchStreamClose() {
        if (inputProvider != null) {
            ExecutorService executor = DownloadRuntime.getExecutor();
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            inputProvider.cancel();
                        } catch (Throwable e) {
                            // ignored
                        }
                    }
                });
            }
        }
    }

    private boolean canReuseConnection() {
        return downloadInfo.Ol() && chunkInfo.canReuse();
    }

    /**
     * Both offsets take curOffset, so the received count and the final length check restart from
     * zero at the new start.
     */
    public void setChunkOffset(long curOffset, long endOffset, long chunkContentLength) {
        Logger3.debug(TAG, "setChunkOffset before endOffset:" + this.endOffset + " contentLen:" + this.chunkContentLength + " curOffset:" + this.curOffset);
        this.curOffset = curOffset;
        this.handleStartOffset = curOffset;
        this.endOffset = endOffset;
        this.chunkContentLength = chunkContentLength;
        Logger3.debug(TAG, "setChunkOffset after endOffset:" + this.endOffset + " contentLen:" + this.chunkContentLength + " curOffset:" + this.curOffset);
    }

    /**
     * Leaves curOffset untouched, so the loop just stops at the new length; shares its lock with
     * flushAndNotify.
     */
    public synchronized void setEndOffset(long endOffset, long chunkContentLength) {
        Logger3.debug(TAG, "setEndOffset before endOffset:" + this.endOffset + " contentLen:" + this.chunkContentLength);
        this.endOffset = endOffset;
        this.chunkContentLength = chunkContentLength;
        Logger3.debug(TAG, "setEndOffset after endOffset:" + this.endOffset + " contentLen:" + this.chunkContentLength);
    }

    public void handleResponse() throws com.ss.android.socialbase.downloader.d.a {
        if (isStopped() || chunkInfo == null) {
            return;
        }

        downloadInfo.YP(0L, 2, "start handleResponse");

        long contentLength = DownloadUtils.getContentLength(inputProvider);

        // A zero length is error 1004, raised before any file is opened.
        if (contentLength == 0L) {
            throw new com.ss.android.socialbase.downloader.d.f(1004, "the content-length is 0");
        }

        long chunkStart = chunkInfo.getStartOffset();

        downloadInfo.YP(0L, 2, "after getChunkData");

        downloadInfo.YP(0L, 2, "after checkContentLengthValid");

        InputStream is = null;
        try {
            outputWriter = DownloadUtils.createOutputStream(downloadInfo.Hm(), downloadInfo.ER());
            // Seeking puts each byte at its absolute position in the file rather than at its
            // start.
            outputWriter.seek(curOffset);

            downloadInfo.YP(0L, 2, "after outputStream seek from:" + curOffset);

            is = inputProvider.getInputStream();
            if (is == null) {
                throw new com.ss.android.socialbase.downloader.d.a(1042, new IOException("inputStream is null"));
            }

            byte[] buf = new byte[bufferSize];
            if (isStopped()) {
                return;
            }

            downloadInfo.YP(0L, 2, "start write canReuseConnection:" + canReuseConnection());

            while (true) {
                if (isStopped()) {
                    return;
                }

                int len = is.read(buf);

                if (len == -1) {
                    break;
                }

                // never write past the chunk's content length
                if (chunkContentLength > curOffset - handleStartOffset && chunkContentLength < curOffset - handleStartOffset + len) {
                    // Example: chunkContentLength 1000, handleStartOffset 0, curOffset 900, len
                    // 300 gives len 100, and the check below then ends the loop at exactly 1000. A
                    // length already reached or not positive is left untouched.
                    len = (int) (chunkContentLength - (curOffset - handleStartOffset));
                }

                outputWriter.write(buf, 0, len);

                curOffset += len;

                // A true result forces a flush and report regardless of the throttle.
                boolean shouldNotify = progressListener.onBytesRead(len);

                // Every buffer saves the offset to the status sink; only the flush is throttled.
                updateDownloadInfo(statusSink);

                tryNotifyProgress(shouldNotify);

                if (isStopped()) {
                    return;
                }

                if (!downloadInfo.h()) {
                    throw new com.ss.android.socialbase.downloader.d.c();
                }

                if (chunkContentLength <= curOffset - handleStartOffset) {
                    break;
                }
            }
        } catch (Throwable throwable) {
            // Ignorable errors after pause or cancel end the pass quietly; others go to
            // handleThrowable. Any return, here or in the loop, skips the length check below.
            if (isStopped() && DownloadUtils.isIgnorableError(throwable)) {
                return;
            } else {
                DownloadUtils.handleThrowable(throwable);
            }
        } finally {
            // Closes the input first, then saves and flushes, closing the writer in an inner
            // finally so it closes even if saving or flushing throws.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                updateDownloadInfo(statusSink);

                if (outputWriter != null) {
                    flushAndNotify();
                }
            } finally {
                if (outputWriter != null) {
                    try {
                        outputWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        long receivedLength = curOffset - handleStartOffset;

        downloadInfo.YP(0L, 2, "before chunk complete curOffset:" + curOffset + " handleStartOffset:" + handleStartOffset);

        // With both values non-negative, any gap throws 1051: a stream ending at 800 bytes of a
        // 1000-byte chunk fails here.
        if (receivedLength >= 0L && chunkContentLength >= 0L && (chunkContentLength != receivedLength)) {
            throw new com.ss.android.socialbase.downloader.d.f(1051, String.format("handle data length[%d] != content length[%d] downloadChunkContentLen[%d], range[%d, %d) , current offset[%d] , handle start from %d", receivedLength, contentLength, chunkContentLength, chunkStart, endOffset, curOffset, handleStartOffset));
        }
    }

    /**
     * Baselines move only when a flush happens, so small deltas accumulate until
     * shouldUpdateProgress accepts them.
     */
    private void tryNotifyProgress(boolean forceNotify) {
        long now = SystemClock.elapsedRealtime();
        long deltaBytes = curOffset - lastSpeedOffset;
        long deltaTime = now - lastNotifyTime;
        if (forceNotify || DownloadUtils.shouldUpdateProgress(deltaBytes, deltaTime)) {
            flushAndNotify();
            lastSpeedOffset = curOffset;
            lastNotifyTime = now;
        }
    }

    /**
     * A failed flush is swallowed and skips the report. When downloadInfo.A() exceeds 1, the
     * recorder gets this chunk's progress and then downloadInfo's El() and Yf() values; otherwise
     * this chunk's download id and curOffset.
     */
    private synchronized void flushAndNotify() {
        boolean flushed = false;
        try {
            outputWriter.flush();
            flushed = true;
        } catch (IOException e) {
            flushed = false;
        }
        if (flushed && speedRecorder != null) {
            boolean isMultiChunk = downloadInfo.A() > 1;
            if (isMultiChunk) {
                updateDownloadInfo(speedRecorder);
                speedRecorder.updateCurBytes(downloadInfo.El(), downloadInfo.Yf());
            } else {
                speedRecorder.updateCurBytes(chunkInfo.getDownloadId(), curOffset);
            }
        }
    }

    /**
     * Serves both the status sink after each read and the speed recorder on flush.
     */
    private void updateDownloadInfo(DownloadInfoStore store) {
        if (store == null) {
            return;
        }

        // a host chunk records its progress on its current sub-chunk
        DownloadChunk targetChunk;
        if (chunkInfo.isHostChunk()) {
            targetChunk = chunkInfo.getActiveSubChunk();
        } else {
            targetChunk = chunkInfo;
        }

        if (targetChunk != null) {
            targetChunk.setCurrentOffset(curOffset);
            store.updateProgress(targetChunk.getDownloadId(), targetChunk.getHostChunkIndex(), targetChunk.getChunkIndex(), curOffset);

            // A retained offset larger than curOffset wins: retained 5000 with curOffset 4000
            // stores 5000, while curOffset 6000 stores 6000.
            if (targetChunk.needsOffsetUpdate()) {
                boolean updated = false;
                if (targetChunk.hasRetainedOffset()) {
                    long checksum = targetChunk.getRetainedOffset();
                    if (checksum > curOffset) {
                        store.updateOffset(targetChunk.getDownloadId(), targetChunk.getChunkIndex(), checksum);
                        updated = true;
                    }
                }
                if (!updated) {
                    store.updateOffset(targetChunk.getDownloadId(), targetChunk.getChunkIndex(), curOffset);
                }
            }
        } else if (chunkInfo.isHostChunk()) {
            store.updateOffset(chunkInfo.getDownloadId(), chunkInfo.getHostChunkIndex(), curOffset);
        }
    }
}
