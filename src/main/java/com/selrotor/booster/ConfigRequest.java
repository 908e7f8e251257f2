package com.selrotor.booster;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One call to the autopilot config service: the JSON body goes out, and the answer
 * {"meta": {"code", "message"}, "data": ...} comes back to the callback on the thread that
 * started the request. A meta code other than 200 is a failure that carries "meta_code" and
 * "error_message" in its extras.
 */
class ConfigRequest {
    private static final int TIMEOUT_MILLIS = 30000;

    interface Callback {
        void onSuccess(JsonObject body);

        void onFailure(TaskError error);
    }

    private final HttpRequest request;
    private Callback callback;

    ConfigRequest(Context context, String url, HttpConnection.HttpMethod method, JSONObject body) {
        request = new HttpRequest(url, method)
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .setConnectTimeout(TIMEOUT_MILLIS)
                .setReadTimeout(TIMEOUT_MILLIS)
                .setBody(body.toString());
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    void start() {
        request.setCompleteListener(new HttpRequest.CompleteListener() {
            @Override
            public void onComplete(HttpRequest finished) {
                handleResponse(finished);
            }

            @Override
            public void onError(HttpRequest failed, TaskError error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
        Looper looper = Looper.myLooper();
        request.startAsync(new Handler(looper != null ? looper : Looper.getMainLooper()));
    }

    void cancel() {
        request.cancel();
    }

    private void handleResponse(HttpRequest finished) {
        if (callback == null) {
            return;
        }
        if (!finished.isSuccessful()) {
            callback.onFailure(new TaskError(finished.getResponseCode(), "HTTP " + finished.getResponseCode()));
            return;
        }
        JsonObject body;
        try {
            JsonElement parsed = new JsonParser().parse(finished.getResponseString());
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null) {
            callback.onFailure(new TaskError(-1, "response is not a JSON object"));
            return;
        }
        JsonObject meta = JsonUtils.getJsonObject(body, "meta");
        Integer code = JsonUtils.getInteger(meta, "code");
        if (code != null && code != 200) {
            String message = JsonUtils.getString(meta, "message");
            Map<String, Object> extras = new HashMap<>();
            extras.put("meta_code", code);
            extras.put("error_message", message);
            callback.onFailure(new TaskError(code, message, extras));
            return;
        }
        callback.onSuccess(body);
    }
}
