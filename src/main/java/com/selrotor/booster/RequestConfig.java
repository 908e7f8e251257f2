package com.selrotor.booster;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings of one HttpRequest: target, method, headers, body or upload source, download target
 * and timeouts. HttpRequest reads the fields directly while it runs.
 */
class RequestConfig {
    final String url;
    HttpConnection.HttpMethod method = HttpConnection.HttpMethod.GET;
    final Headers headers = new Headers();
    Map<String, String> params;
    byte[] body;
    List<UploadPart> multiParts;
    File uploadFile;
    /** Opened from uploadFile by HttpRequest when the request starts. */
    InputStream uploadStream;
    File downloadFile;
    /** Opened on downloadFile once the response code is known. */
    OutputStream downloadStream;
    boolean followRedirects = true;
    boolean useCache = false;
    /** HttpRequest also uses it as the bound of the whole asynchronous request. */
    int connectTimeoutMs = 30_000;
    int readTimeout = 30_000;
    int bufferSize = 8 * 1024;
    int downloadBufferSize = 8 * 1024;

    RequestConfig(String url) {
        this.url = url;
    }

    void setMethod(HttpConnection.HttpMethod method) {
        this.method = method;
    }

    void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    void setConnectTimeout(int connectTimeout) {
        this.connectTimeoutMs = connectTimeout;
    }

    void setParams(Map<String, String> params) {
        this.params = params;
    }

    void setUploadFile(File uploadFile) {
        this.uploadFile = uploadFile;
    }

    void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }

    void setBody(byte[] body) {
        this.body = body;
    }

    void setMultiParts(List<UploadPart> multiParts) {
        this.multiParts = multiParts;
    }

    /** Request headers in the order they were added; a name may carry several values. */
    static class Headers {
        private final Map<String, ArrayList<String>> map = new LinkedHashMap<>();

        void add(String key, String value) {
            ArrayList<String> values = map.get(key);
            if (values == null) {
                values = new ArrayList<>();
                map.put(key, values);
            }
            values.add(value);
        }

        Map<String, ArrayList<String>> getMap() {
            return map;
        }
    }
}
