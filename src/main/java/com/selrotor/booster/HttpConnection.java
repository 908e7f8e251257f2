package com.selrotor.booster;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One HTTP exchange over HttpURLConnection, as HttpRequest drives it: set up the connection, send
 * a body, an upload stream or multipart parts, then read status, headers and the response stream.
 * The request body is finished when the status is first read.
 */
public class HttpConnection {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";

    private final HttpURLConnection connection;
    private final HttpMethod method;
    private byte[] body;
    private OutputStream output;
    private String boundary;
    private UploadProgressCallback uploadProgressCallback;
    private boolean requestSent;

    private HttpConnection(String url, Map<String, String> params, boolean encode, HttpMethod method)
            throws IOException {
        this.method = method;
        connection = (HttpURLConnection) new URL(appendParams(url, params, encode)).openConnection();
        connection.setRequestMethod(method.name());
    }

    public static HttpConnection get(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConnection(url, params, encode, HttpMethod.GET);
    }

    public static HttpConnection post(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConnection(url, params, encode, HttpMethod.POST);
    }

    public static HttpConnection put(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConnection(url, params, encode, HttpMethod.PUT);
    }

    public static HttpConnection delete(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConnection(url, params, encode, HttpMethod.DELETE);
    }

    public static HttpConnection head(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConnection(url, params, encode, HttpMethod.HEAD);
    }

    /** Throws when the URL can't be parsed or is not http(s). */
    public static void checkUrl(String url) throws MalformedURLException {
        String protocol = new URL(url).getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new MalformedURLException("Not an HTTP URL: " + url);
        }
    }

    private static String appendParams(String url, Map<String, String> params, boolean encode)
            throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            String value = param.getValue() == null ? "" : param.getValue();
            builder.append(separator)
                    .append(encode ? URLEncoder.encode(param.getKey(), "UTF-8") : param.getKey())
                    .append('=')
                    .append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            separator = '&';
        }
        return builder.toString();
    }

    public HttpConnection setFollowRedirects(boolean followRedirects) {
        connection.setInstanceFollowRedirects(followRedirects);
        return this;
    }

    public HttpConnection setConnectTimeout(int timeoutMs) {
        connection.setConnectTimeout(timeoutMs);
        return this;
    }

    public HttpConnection setReadTimeout(int timeoutMs) {
        connection.setReadTimeout(timeoutMs);
        return this;
    }

    public HttpConnection setUseCache(boolean useCache) {
        connection.setUseCaches(useCache);
        return this;
    }

    /** Sent when the status is read, unless an upload or multipart parts replace it; null sends none. */
    public HttpConnection setBody(byte[] body) {
        this.body = body;
        return this;
    }

    public HttpConnection setHeader(String key, String value) {
        connection.setRequestProperty(key, value);
        return this;
    }

    public void setUploadProgressCallback(UploadProgressCallback callback) {
        this.uploadProgressCallback = callback;
    }

    /** Opens the request body for a raw upload of unknown length. */
    public void startUpload() throws IOException {
        connection.setDoOutput(true);
        connection.setChunkedStreamingMode(0);
        output = connection.getOutputStream();
    }

    public UploadStream openUploadStream() throws IOException {
        if (output == null) {
            startUpload();
        }
        return new UploadStream(output);
    }

    public void addFormField(String name, String value) throws IOException {
        OutputStream out = openMultipart();
        out.write(("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
                + value + CRLF).getBytes(UTF_8));
    }

    /** Copies the stream into one part and closes it, reporting the bytes sent so far. */
    public void addStreamPart(String name, String fileName, String contentType, InputStream stream)
            throws IOException {
        OutputStream out = openMultipart();
        out.write(("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type: " + (contentType == null || contentType.isEmpty()
                        ? "application/octet-stream" : contentType) + CRLF + CRLF).getBytes(UTF_8));
        long total = stream.available();
        long sent = 0;
        byte[] buffer = new byte[8 * 1024];
        try {
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                sent += count;
                if (uploadProgressCallback != null) {
                    uploadProgressCallback.onProgress(sent, Math.max(total, sent));
                }
            }
        } finally {
            stream.close();
        }
        out.write(CRLF.getBytes(UTF_8));
    }

    private OutputStream openMultipart() throws IOException {
        if (boundary == null) {
            boundary = "----" + UUID.randomUUID().toString().replace("-", "");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);
            output = connection.getOutputStream();
        }
        return output;
    }

    /** Finishes whatever body was started, so the server can answer. */
    private void sendRequest() throws IOException {
        if (requestSent) {
            return;
        }
        requestSent = true;
        if (output == null && body != null && method != HttpMethod.GET && method != HttpMethod.HEAD) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            output = connection.getOutputStream();
            output.write(body);
        }
        if (output != null) {
            if (boundary != null) {
                output.write(("--" + boundary + "--" + CRLF).getBytes(UTF_8));
            }
            output.close();
        }
    }

    public int getResponseCode() throws IOException {
        sendRequest();
        return connection.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        sendRequest();
        String message = connection.getResponseMessage();
        return message == null ? "" : message;
    }

    /** Header name to values; the status line (a null name in HttpURLConnection) is left out. */
    public Map<String, List<String>> getResponseHeaders() throws IOException {
        sendRequest();
        Map<String, List<String>> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() != null) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }
        return headers;
    }

    /** The body of an error status is returned too, so the caller reads it like any other. */
    public InputStream getInputStream() throws IOException {
        if (getResponseCode() >= 400) {
            InputStream error = connection.getErrorStream();
            return error != null ? error : new ByteArrayInputStream(new byte[0]);
        }
        return connection.getInputStream();
    }

    public void disconnect() {
        connection.disconnect();
    }

    public enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD,
    }

    public interface UploadProgressCallback {
        void onProgress(long sent, long total);
    }

    /** The raw request body of an upload. */
    public static class UploadStream {
        private final OutputStream out;

        UploadStream(OutputStream out) {
            this.out = out;
        }

        public void write(byte[] buffer, int offset, int count) throws IOException {
            out.write(buffer, offset, count);
        }
    }
}
