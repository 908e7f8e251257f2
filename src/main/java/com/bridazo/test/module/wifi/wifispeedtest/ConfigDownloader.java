package com.bridazo.test.module.wifi.wifispeedtest;

import com.selrotor.booster.HttpRequest;
import com.selrotor.booster.TaskError;

import java.io.File;

/**
 * Downloads one URL into a file for the Wi-Fi speed test. Every chunk read is reported with the
 * running byte count, then success or failure; all callbacks run on the thread that called start.
 */
public class ConfigDownloader {
    private final HttpRequest request;
    private DownloadProgressListener progressListener;
    private DownloadCallback callback;

    public ConfigDownloader(String url) {
        request = new HttpRequest(url);
    }

    public void setOutputFile(File file) {
        request.setDownloadFile(file);
    }

    public void setProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void start() {
        request.setDataListener(new HttpRequest.DataListener() {
            @Override
            public void onData(HttpRequest http, byte[] buffer, long currentLength, long totalLength) {
                if (progressListener != null) {
                    progressListener.onProgress(ConfigDownloader.this, buffer, currentLength, totalLength);
                }
            }
        });
        request.setCompleteListener(new HttpRequest.CompleteListener() {
            @Override
            public void onComplete(HttpRequest http) {
                if (callback == null) {
                    return;
                }
                // A finished exchange with an error status is a failed download too.
                if (http.isSuccessful()) {
                    callback.onSuccess(ConfigDownloader.this);
                } else {
                    callback.onError(ConfigDownloader.this, new TaskError(http.getResponseCode(),
                            "Download failed: " + http.getResponseCode() + " " + http.getResponseMessage()));
                }
            }

            @Override
            public void onError(HttpRequest http, TaskError error) {
                if (callback != null) {
                    callback.onError(ConfigDownloader.this, error);
                }
            }
        });
        request.startAsync();
    }

    /** No callback follows a cancel. */
    public void cancel() {
        request.cancel();
    }

    public interface DownloadProgressListener {
        /** downloadedBytes includes newData; totalBytes is 0 when the server sends no length. */
        void onProgress(ConfigDownloader downloader, byte[] newData, long downloadedBytes, long totalBytes);
    }

    public interface DownloadCallback {
        void onSuccess(ConfigDownloader downloader);

        void onError(ConfigDownloader downloader, TaskError error);
    }
}
