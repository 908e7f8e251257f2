package com.selrotor.booster;

import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends caught and uncaught exceptions to the crash-report service named by a DSN of the form
 * "http://KEY@HOST/PROJECT" (posted to http://HOST/api/PROJECT/store/). Reports made before
 * init(), which waits for the user's data consent, are only logged.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";
    private static final CrashReporter INSTANCE = new CrashReporter();

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile String storeUrl;
    private volatile String key;
    private volatile ReporterContext reporterContext;

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public static void init(String dsn, ReporterContext context) {
        Uri uri = Uri.parse(dsn);
        String project = uri.getLastPathSegment();
        if (uri.getHost() == null || project == null) {
            Log.w(TAG, "invalid DSN, crash reports stay local");
            return;
        }
        String authority = uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
        INSTANCE.key = uri.getUserInfo();
        INSTANCE.reporterContext = context;
        INSTANCE.storeUrl = uri.getScheme() + "://" + authority + "/api/" + project + "/store/";
    }

    public void logException(Throwable t) {
        send(t, "error");
    }

    public void report(Throwable t) {
        send(t, "error");
    }

    public void reportException(Throwable t) {
        send(t, "error");
    }

    /**
     * For exceptions the app survived, sent with level "warning".
     */
    public void record(Throwable t) {
        send(t, "warning");
    }

    public void recordException(Throwable t) {
        send(t, "warning");
    }

    private void send(Throwable t, String level) {
        if (t == null) {
            return;
        }
        Log.w(TAG, "exception reported", t);
        final String url = storeUrl;
        if (url == null) {
            return;
        }
        final String body = buildEvent(t, level).toString();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                post(url, body);
            }
        });
    }

    private JsonObject buildEvent(Throwable t, String level) {
        JsonObject event = new JsonObject();
        event.addProperty("event_id", UUID.randomUUID().toString().replace("-", ""));
        event.addProperty("timestamp", System.currentTimeMillis() / 1000.0);
        event.addProperty("platform", "java");
        event.addProperty("level", level);
        ReporterContext context = reporterContext;
        if (context != null) {
            event.addProperty("release", context.getRelease());
            JsonObject tags = new JsonObject();
            tags.addProperty("device", context.getDevice());
            tags.addProperty("process", AppContext2.getProcessName());
            event.add("tags", tags);
        }
        JsonArray values = new JsonArray();
        for (Throwable cause = t; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
            JsonObject exception = new JsonObject();
            exception.addProperty("type", cause.getClass().getName());
            exception.addProperty("value", String.valueOf(cause.getMessage()));
            JsonArray frames = new JsonArray();
            for (StackTraceElement element : cause.getStackTrace()) {
                frames.add(element.toString());
            }
            exception.add("stacktrace", frames);
            values.add(exception);
        }
        JsonObject exceptions = new JsonObject();
        exceptions.add("values", values);
        event.add("exception", exceptions);
        return event;
    }

    private void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Sentry-Auth", "Sentry sentry_version=7, sentry_key=" + key);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "report refused: HTTP " + code);
            }
        } catch (Exception e) {
            Log.w(TAG, "report not sent: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
