/*
 * Sends requests whose parameters are added to the URL's query string through one shared
 * HttpClient, and hands the outcome to a ResultCallback2 through HttpCallbackAdapter. The client
 * is built once in the constructor, with a 10 s connect timeout, a read timeout chosen by
 * RequestConfig2 from the network type at that moment, and an interceptor that rewrites headers on
 * every request. Callers normally use getInstance, which creates the instance on first use. The
 * constructor reads SdkManager's context, so that context must be available before the first call.
 */
package com.selrotor.booster;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpRequester {
    private static HttpRequester instance;

    private HttpClient client;

    public HttpRequester() {
        final HttpClient.Builder builder = new HttpClient.Builder();
        // The read timeout is computed once here, so a later change of network type does not
        // change it for this client.
        client = builder
                .connectTimeout(10_000, TimeUnit.MILLISECONDS)
                .readTimeout(RequestConfig2.getTimeout(SdkManager.getInstance().getContext()), TimeUnit.MILLISECONDS)
                .addInterceptor(new RequestInterceptor() {
                    @Override
                    public HttpResponse intercept(RequestInterceptor.Chain chain) throws IOException {
                        // Drops any existing User-Agent before setting RequestConfig2's value, and
                        // sets a form-encoded Content-Type on every outgoing request.
                        HttpRequest.Builder newRequest = chain.request().newBuilder();
                        newRequest.removeHeader("User-Agent");
                        newRequest.header("User-Agent", RequestConfig2.getUserAgent(SdkManager.getInstance().getContext()));
                        newRequest.header("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        // If-Modified-Since
                        String lastModified = PrefsHelper.getString(SdkManager.getInstance().getContext(),
                                "Last-Modified");
                        // A stored Last-Modified value is sent back as If-Modified-Since; nothing
                        // is added while that value is empty or absent.
                        if (!TextUtils.isEmpty(lastModified)) {
                            newRequest.header("If-Modified-Since", lastModified);
                        }

                        HttpRequest builtRequest = newRequest.build();
                        return chain.proceed(builtRequest);
                    }
                })
                .build();
    }

    public static HttpRequester getInstance() {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    public void request(String url, Map<String, String> params, final ResultCallback2 callback) {
        RequestUrl httpUrl = RequestUrl.parse(url);
        // An unparsable URL ends the call silently, and the callback is never invoked.
        if (httpUrl == null) {
            return;
        }

        RequestUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
        // Each entry is added as a query parameter after any query already in the URL, e.g.
        // "/a?x=1" with {y=2} gives "/a?x=1&y=2".
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> kv : params.entrySet()) {
                httpUrlBuilder.addQueryParameter(kv.getKey(), kv.getValue());
            }
        }

        String requestUrl = httpUrlBuilder.build().toString();

        HttpRequest request = new HttpRequest.Builder().url(requestUrl).build();

        // The call goes to the client's enqueue, and the outcome reaches callback only through
        // HttpCallbackAdapter.
        client.newCall(request).enqueue(new HttpCallbackAdapter(callback));
    }
}
