/*
 * Runs one HTTP call, either on the caller's thread through execute or on a new thread through
 * startAsync, with callbacks delivered through a Handler. The setters fill a RequestConfig.
 * startInternal checks the state, and performRequest opens an HttpConnection, sends the headers,
 * body and any upload stream or multipart parts, then reads the response into memory or a download
 * file. Listeners hear about start, data chunks, upload progress and completion or error through
 * postCallback, which drops everything once canceled is set. Results stay in fields that the
 * getters read afterwards.
 */
package com.selrotor.booster;

import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {
    protected CompleteListener completeListener;
    protected ProgressListener progressListener;
    protected StartListener startListener;
    protected DataListener dataListener;
    protected RequestConfig config;

    /**
     * Reset at each start; it stays null after a run that ended without failure.
     */
    protected TaskError error = null;
    /**
     * Moves from Init to Running in startInternal. Finished and Failed are set inside posted
     * callbacks, so in async mode they change later, on the handler's thread.
     */
    protected State state = State.Init;
    private boolean synchronous = false;
    private Handler handler;
    /**
     * Written by cancel or by the timeout on the handler thread and read by the worker thread's
     * loops, so volatile is what makes the change visible across threads.
     */
    private volatile boolean canceled = false;
    /**
     * Created only in async mode, so cancel in sync mode skips removeCallbacks.
     */
    private Runnable timeoutTask;

    /**
     * Stays -1 until a response status has been read.
     */
    private int responseCode = -1;
    private String responseMessage = "";
    private Map<String, String> responseHeaders = new HashMap<>();
    /**
     * Filled only when the body is read into memory; it stays empty when the body goes to a
     * download file.
     */
    private byte[] responseBytes = new byte[0];
    private JSONObject responseJson = null;

    /**
     * The connection for the single run; performRequest's finally disconnects it.
     */
    private HttpConnection request;

    public HttpRequest(String url, HttpConnection.HttpMethod method) {
        this.state = State.Init;
        config = new RequestConfig(url);
        config.setMethod(method);
    }

    public HttpRequest(String url) {
        this(url, HttpConnection.HttpMethod.GET);
    }

    public HttpRequest setCompleteListener(CompleteListener completelistener) {
        this.completeListener = completelistener;
        return this;
    }

    public HttpRequest setDataListener(DataListener datalistener) {
        this.dataListener = datalistener;
        return this;
    }

    public HttpRequest setReadTimeout(int readTimeout) {
        config.setReadTimeout(readTimeout);
        return this;
    }

    public HttpRequest setConnectTimeout(int connectTimeout) {
        config.setConnectTimeout(connectTimeout);
        return this;
    }

    public HttpRequest addHeader(String key, String value) {
        // Values are kept as a list per key. performRequest later joins them with ";" and never
        // sends a User-Agent entry.
        config.headers.add(key, value);
        return this;
    }

    public HttpRequest setParams(Map<String, String> params) {
        config.setParams(params);
        return this;
    }

    public HttpRequest setUploadFile(File file) {
        config.setUploadFile(file);
        return this;
    }

    public HttpRequest setDownloadFile(File file) {
        config.setDownloadFile(file);
        return this;
    }

    public HttpRequest setBody(String body) {
        // Encoded with the platform default charset.
        config.setBody(body.getBytes());
        return this;
    }

    /**
     * Parts are sent only for POST, and only when no upload file is set.
     */
    public HttpRequest setMultiParts(List<UploadPart> parts){
        config.setMultiParts(parts);
        return this;
    }

    /**
     * Runs the whole request on the caller's thread. Callbacks fire inline before it returns, and
     * no timeout task is posted.
     */
    public void execute() {
        synchronous = true;
        startInternal();
    }

    /**
     * 异步开始，回调通过当前线程的 Handler 分发
     */
    public void startAsync() {
        // new Handler() binds to the calling thread's Looper and throws if that thread has none.
        startAsync(new Handler());
    }

    public void startAsync(Handler handler) {
        this.synchronous = false;
        this.handler = handler;
        startInternal();
    }

    public String getUrl() {
        return config.url;
    }

    public boolean isSuccessful() {
        // Needs Finished, no error and a code from 200 to 399, so redirects count as success. For
        // example, a finished 304 gives true and a finished 404 gives false.
        return state == State.Finished & error == null & (responseCode >= 200 && responseCode < 400);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public long getContentLength() {
        try {
            // A missing or non-numeric header makes parseLong throw, so 0 is returned to mean the
            // length is unknown.
            return Long.parseLong(getResponseHeader("Content-Length"));
        } catch (Exception e) {
            return 0;
        }
    }

    public String getResponseString() {
        // Decoded with the default charset; the result is empty when the body went to a download
        // file.
        return new String(responseBytes);
    }

    public String getResponseHeader(String key) {
        // Looked up in a HashMap, so the key must match the case the connection reported.
        return responseHeaders.get(key);
    }

    public TaskError getError() {
        return error;
    }

    /**
     * After this call no further callbacks arrive. A worker that is still running notices only
     * between chunks or before it reads the response.
     */
    public void cancel() {
        Logger2.logDebug("SharpLog", "cancel has been invoked");
        state = State.Canceled;
        markCanceled();
    }

    private void markCanceled() {
        canceled = true;
        // Listeners are nulled so that any callback already queued finds nothing to call, and the
        // pending timeout is removed so it cannot fire later.
        clearListeners();
        if (timeoutTask != null)
            handler.removeCallbacks(timeoutTask);
    }

    /**
     * Fires connectTimeoutMs after the start unless the worker has finished, so it bounds the
     * whole request, not just connecting. For example, with 10000 ms a download still reading at
     * 10 s is cut off. It reports -107 directly rather than through postCallback, then cancels so
     * the worker's later callbacks are dropped.
     */
    private void onTimeout() {
        state = State.Failed;

        if (completeListener != null) {
            completeListener.onError(this, new TaskError(-107, "Connect timeout"));
        }

        markCanceled();
    }

    private TaskError startInternal() {
        error = null;
        // A request can run only once. After cancel, this -101 is only returned, because
        // postCallback drops the notification.
        if (state != State.Init) {
            error = new TaskError(-101, "Connection has run!");
            notifyFailed(error);
            return error;
        }

        state = State.Running;

        // Sync mode returns performRequest's error. Async mode always returns null, and errors
        // reach only the listener.
        if (synchronous) {
            return performRequest();
        } else {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            };

            // Posted before the worker starts, so the delay counts from the start call.
            handler.postDelayed(timeoutTask, config.connectTimeoutMs);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    performRequest();
                    // Removed once performRequest returns, on success or failure; removeCallbacks
                    // may be called from any thread.
                    handler.removeCallbacks(timeoutTask);
                }
            }).start();
            return null;
        }
    }

    protected void notifyFailed(final TaskError error) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                // State becomes Failed only when this runs, so in async mode it changes on the
                // handler's thread.
                state = State.Failed;
                if (completeListener != null) {
                    completeListener.onError(HttpRequest.this, error);
                }
            }
        });
    }

    /**
     * 取消后不再执行回调；同步时直接执行，异步时通过 Handler 分发。
     */
    private void postCallback(final Runnable callback) {
        // This first check avoids posting at all. The check inside safeCallback covers a cancel
        // that happens between the post and the run.
        if (canceled)
            return;

        Runnable safeCallback = new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    callback.run();
                }
            }
        };

        if (synchronous) {
            safeCallback.run();
        } else if (handler != null) {
            handler.post(safeCallback);
        }
    }

    private void clearListeners() {
        Logger2.logDebug("SharpLog", "cleanListener");
        completeListener = null;
        progressListener = null;
        startListener = null;
        dataListener = null;
    }

    /**
     * 在当前线程执行请求，返回错误，成功时返回 null。
     */
    protected TaskError performRequest() {
        // Handles a cancel that came before the worker began. No listener is told, since the
        // listeners were already cleared.
        if (canceled) {
            error = new TaskError(-104, "connection is canceled");
            return error;
        }

        try {
            HttpConnection.checkUrl(config.url);
        } catch (Exception e) {
            error = new TaskError(-103, "URL is invalid:" + e.getMessage());
            notifyFailed(error);
            return error;
        }

        // 支持文件上传,这里初始化config中的输入流
        if (config.uploadFile != null) {
            try {
                // The file is opened before any connection is made, so a missing file fails early
                // with -102.
                config.uploadStream = new BufferedInputStream(new FileInputStream(config.uploadFile));
            } catch (FileNotFoundException e) {
                error = new TaskError(-102, "upload file not found");
                notifyFailed(error);
                return error;
            }
        }

        try {
            switch (config.method) {
                case GET:
                    request = HttpConnection.get(config.url, config.params, true);
                    break;
                case POST:
                    request = HttpConnection.post(config.url, config.params, true);
                    break;
                case PUT:
                    request = HttpConnection.put(config.url, config.params, true);
                    break;
                case DELETE:
                    request = HttpConnection.delete(config.url, config.params, true);
                    break;
                case HEAD:
                    request = HttpConnection.head(config.url, config.params, true);
                    break;
            }

            request.setFollowRedirects(config.followRedirects)
                    .setConnectTimeout(config.connectTimeoutMs)
                    .setReadTimeout(config.readTimeout)
                    .setUseCache(config.useCache)
            ;

            request.setBody(config.body);

            // Multiple values are joined with ";": ["a","b"] is sent as "a;b".
            Map<String, ArrayList<String>> headers = config.headers.getMap();
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : headers.entrySet()) {
                    List<String> values = entry.getValue();
                    if (values != null && values.size() > 0) {
                        String key = entry.getKey();
                        // equalsIgnoreCase means "user-agent" in any case is skipped as well.
                        if (key.equalsIgnoreCase("User-Agent")) {
                            continue; // User-Agent 在此跳过
                        }

                        StringBuilder value = new StringBuilder(values.get(0));
                        for (int i = 1; i < values.size(); i++) // 设置多值情况
                        {
                            value.append(";").append(values.get(i));
                        }
                        request.setHeader(key, value.toString());
                    }
                }
            }

            // 只支持post与put模式，文件上传方式
            if (config.method == HttpConnection.HttpMethod.POST || config.method == HttpConnection.HttpMethod.PUT) {
                if (config.uploadStream != null) {
                    final InputStream inStream = new BufferedInputStream(config.uploadStream, config.bufferSize);

                    try {
                        request.startUpload();
                        final HttpConnection.UploadStream uploadStream = request.openUploadStream();

                        byte[] buffer = new byte[config.bufferSize];
                        int count;
                        // canceled is checked before each read, so a cancel stops the upload at
                        // most one chunk later. The run then reaches the cancel check before the
                        // response is read.
                        while ((count = inStream.read(buffer)) != -1 && !canceled) {
                            uploadStream.write(buffer, 0, count);

                            // Each progress call receives this chunk's byte count, not a running
                            // total.
                            final int written = count;
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressListener != null) {
                                        progressListener.onProgress(HttpRequest.this, written);
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        error = new TaskError(-105, "Upload File Exception:" + e.getMessage());
                        notifyFailed(error);
                        return error;
                    } finally {
                        // Close errors are ignored so that they cannot replace the upload's
                        // result.
                        try {
                            inStream.close();
                            config.uploadStream.close();
                        } catch (IOException ex) {
                            // ignore
                        }
                    }
                } else if (config.method == HttpConnection.HttpMethod.POST && config.multiParts != null && config.multiParts.size() > 0) {
                    try {
                        for (UploadPart part : config.multiParts) {
                            if (part.hasData()) {
                                // The progress callback is set again for each data part.
                                request.setUploadProgressCallback(new HttpConnection.UploadProgressCallback() {
                                    @Override
                                    public void onProgress(final long sent, long total) {
                                        postCallback(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressListener != null) {
                                                    progressListener.onProgress(HttpRequest.this, sent);
                                                }
                                            }
                                        });
                                    }
                                });
                                // A part's own stream is preferred, and its file is opened only
                                // when no stream is set. Parts with neither become plain form
                                // fields.
                                InputStream inputStream = part.getStream();
                                if (inputStream == null) {
                                    try {
                                        inputStream = new BufferedInputStream(new FileInputStream(part.getFile()));
                                    } catch (FileNotFoundException e) {
                                        error = new TaskError(-102, "upload file not found");
                                        notifyFailed(error);
                                        return error;
                                    }
                                }
                                request.addStreamPart(part.getName(), part.getFileName(), part.getContentType(), inputStream);
                            } else {
                                request.addFormField(part.getName(), part.getValue());
                            }
                        }
                    } catch (IOException e) {
                        error = new TaskError(-105, "Upload Multi Parts IO Exception:" + e.getMessage());
                        notifyFailed(error);
                        return error;
                    }
                }
            }

            // Checked here so that a cancel during upload skips reading the response.
            if (canceled) {
                error = new TaskError(-104, "connection is canceled");
                return error;
            }

            responseCode = request.getResponseCode();
            responseMessage = request.getResponseMessage();

            Map<String, List<String>> mroseHeaders = request.getResponseHeaders();
            responseHeaders = new HashMap<>();
            // Multiple values for one header are joined with ",": ["a","b"] becomes "a,b".
            for (Map.Entry<String, List<String>> entry : mroseHeaders.entrySet()) {
                String value = TextUtils.join(",", entry.getValue());
                responseHeaders.put(entry.getKey(), value);
            }

            // onStart fires after the status and headers are known, not when the connection opens.
            postCallback(new Runnable() {
                @Override
                public void run() {
                    if (startListener != null) {
                        startListener.onStart(HttpRequest.this);
                    }
                }
            });

            // For codes outside 2xx, the body is read into memory even when a download file is
            // set.
            if (config.downloadFile != null && responseCode >= 200 && responseCode < 300) {
                try {
                    // A 206 partial response is appended to the existing file. Any other 2xx code
                    // deletes the file and writes it from the start; other codes leave it as is.
                    if (responseCode != 206) {
                        config.downloadFile.delete();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(config.downloadFile, responseCode == 206);
                    config.downloadStream = new BufferedOutputStream(fileOutputStream);
                } catch (Exception e) {
                    error = new TaskError(-102, "download file can't access");
                    notifyFailed(error);
                    return error;
                }
            }

            InputStream inputStream = new BufferedInputStream(request.getInputStream(), config.downloadBufferSize);
            byte buffer[] = new byte[config.downloadBufferSize];
            // This is 0 when the header is missing or unreadable, and it is passed to onData as
            // the total.
            final long contentLength = getContentLength();
            long currentLength = 0;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                int count;
                while ((count = inputStream.read(buffer)) != -1 && !canceled) {
                    // The chunk is copied because the next read reuses buffer, while the posted
                    // callback may run later on the handler thread.
                    final byte[] chunk = new byte[count];
                    System.arraycopy(buffer, 0, chunk, 0, count);
                    currentLength += count;

                    if (config.downloadStream == null) {
                        byteArrayOutputStream.write(chunk);
                    } else {
                        config.downloadStream.write(chunk);
                    }

                    // offset is the running total after this chunk: reads of 8192 and then 100
                    // bytes give 8192, then 8292.
                    final long offset = currentLength;
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            if (dataListener != null) {
                                dataListener.onData(HttpRequest.this, chunk, offset, contentLength);
                            }
                        }
                    });
                }

                // Set after the loop ends, whether it stopped at end of stream or on cancel.
                if (config.downloadStream == null) {
                    responseBytes = byteArrayOutputStream.toByteArray();
                }
            } catch (IOException e) {
                error = new TaskError(-105, "Get Response Data Bytes, Exception:" + e.getMessage());
                notifyFailed(error);
                return error;
            } finally {
                try {
                    inputStream.close();
                    byteArrayOutputStream.close();
                    if (config.downloadStream != null) {
                        config.downloadStream.flush();
                        config.downloadStream.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }

            postCallback(new Runnable() {
                @Override
                public void run() {
                    // Finished is set only if this callback runs. After a cancel it never runs,
                    // and the state stays Canceled.
                    state = State.Finished;
                    if (completeListener != null) {
                        completeListener.onComplete(HttpRequest.this);
                    }
                }
            });
        } catch (Exception e) {
            // Any other exception, from the connection or from reading its status, becomes error
            // -1.
            error = new TaskError(-1, "Exception:" + e.getMessage());
            notifyFailed(error);
            return error;
        } finally {
            // Runs on every return inside the try, including each early error return above.
            if (request != null) {
                request.disconnect();
            }
        }

        return null;
    }

    public enum State {
        Init,
        Running,
        Finished,
        Failed,
        Canceled,
    }

    public interface CompleteListener {
        void onComplete(HttpRequest request);

        /**
         * Also used by the timeout, which calls it directly with -107.
         */
        void onError(HttpRequest request, TaskError error);
    }

    public interface ProgressListener {
        /**
         * buffer is a byte count: one chunk's size for file uploads, or the sent value the
         * connection reports for multipart parts.
         */
        void onProgress(HttpRequest request, long buffer);
    }

    public interface StartListener {
        void onStart(HttpRequest request);
    }

    public interface DataListener {
        /**
         * currentLength is the running byte total; totalLength comes from Content-Length, or is 0
         * when unknown.
         */
        void onData(HttpRequest request, byte[] buffer, long currentLength, long totalLength);
    }
}
