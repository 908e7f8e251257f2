/*
 * Fetches remote configuration for a set of topic rules, one download at a time. startDownload
 * records the callback and posts the server config and rules to a private handler thread, where
 * doDownload builds a POST body from the rules and starts a ConfigRequest. Every outcome, from an
 * empty URL to a server reply, goes through notifySuccess or notifyFailure, which hand the result
 * to TaskExecutor's serial queue. cancelDownload posts a cancel to the same thread, clears
 * downloading and bumps generation, so a result already queued is dropped.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import net.vallara.autopilot.utils.WarningAlertActivity;

import org.json.JSONObject;

/**
 * 这个类负责配置的下载，包括构建请求JSON、请求数据等部分。
 */
class ConfigDownloader {

    private Context context;

    private Handler handler;
    private DownloadCallback callback;
    private boolean downloading = false;
    /**
     * Bumped on each cancel. The notify methods capture it when they post and deliver only if it
     * still matches. Example: a success posted at generation 0 is dropped if cancelDownload raises
     * it to 1 before the runnable runs, even when a new download has already set downloading true
     * again.
     */
    private volatile int generation = 0;
    /**
     * The in-flight request. doDownload writes it and the cancel message reads it, both on the
     * handler thread. Because the looper runs messages in order, a cancel sent after startDownload
     * reaches the request that this download created.
     */
    private ConfigRequest request = null;

    ConfigDownloader(Context context) {
        this.context = context.getApplicationContext();
        HandlerThread handlerThread = new HandlerThread("AutopilotDownloadThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        final Pair<ServerConfig, Map<String, RemoteConfigRule>> data =
                                (Pair<ServerConfig, Map<String, RemoteConfigRule>>) msg.obj;
                        doDownload(data.first, data.second);
                        break;
                    case 2:
                        if (request != null) {
                            request.cancel();
                        }
                        break;
                }
                return false;
            }
        });
    }

    void startDownload(ServerConfig serverConfig, Map<String, RemoteConfigRule> rules, DownloadCallback callback) {
        ErrorLog.log("SafeBox Log:" + System.currentTimeMillis());
        // A call made while a download is pending is ignored entirely, its callback included, so
        // only the first caller hears the outcome.
        if (!downloading) {
            downloading = true;
            this.callback = callback;
            ErrorLog.logInfo("Prepare to Download ---------------------- >>>>>>>>>>>>>>");

            Message msg = handler.obtainMessage(1);
            msg.obj = new Pair<>(serverConfig, rules);
            handler.sendMessage(msg);
        }
    }

    void cancelDownload() {
        if (downloading) {
            handler.sendEmptyMessage(2);
            downloading = false;
            generation++;
        }
    }

    /**
     * Runs on the handler thread. An empty URL and a rule set with no topics both report code 0,
     * while an exception while building the body reports -1. The Gson body is reparsed through its
     * string form into the org.json JSONObject that ConfigRequest takes.
     */
    private void doDownload(ServerConfig serverConfig, Map<String, RemoteConfigRule> rules) {
        ErrorLog.log("SafeBox Log:" + System.currentTimeMillis());
        String url = serverConfig.getFetchUrl();

        ErrorLog.logDebug("downloadConfig url:" + url);

        if (TextUtils.isEmpty(url)) {
            ErrorLog.log("getRemoteDownloadUrl is Empty:" + url);
            notifyFailure(new TaskError(0, "RemoteDownloadUrl is Empty"));
        } else {
            JSONObject requestJson;
            try {
                JsonObject map = buildRequestJson(serverConfig, rules);
                if (map == null) {
                    notifyFailure(new TaskError(0, "No topic to download"));
                    return;
                }
                requestJson = new JSONObject(map.toString());
            } catch (Exception e) {
                ErrorLog.log("ConfigMgr.err:" + e.getMessage());
                notifyFailure(new TaskError(-1,
                        "createServerApiRequestJson err:" + e.getMessage()));
                return;
            }
            if (ErrorLog.debugEnabled) {
                ErrorLog.log("DownloadConfig request Json:" + JsonUtils.prettyPrintJson(requestJson.toString()));
            }

            ErrorLog.log("PrefsUtils.hasInitialized():" + AutoPilotPrefs.isNewInitialUser(context) +
                    " PrefsUtils.hasGotDataFromServerCount():" + AutoPilotPrefs.getConnectedToServerCount(context));

            Logger2.logDebug("Autopilot-Fetch-Request",
                    "Request - " + url + "\n" + JsonUtils.prettyPrintJson(requestJson.toString()));
            request = new ConfigRequest(context, url, HttpConnection.HttpMethod.POST, requestJson);
            request.setCallback(new ConfigRequest.Callback() {
                @Override
                public void onSuccess(JsonObject body) {
                    Logger2.logDebug("Autopilot-Fetch-Response",
                            "Success\n" + JsonUtils.prettyPrintJson(body.toString()));
                    ErrorLog.logDebug("Download task onConnectionSuccess!");
                    try {
                        if (ErrorLog.debugEnabled) {
                            ErrorLog.log("Download task bodyJson:" + JsonUtils.toJsonString(body));
                        }
                        // Only a reply holding a data object counts as success and increments the
                        // connected-to-server count. If data is present but not an object,
                        // getAsJsonObject throws and the catch reports code -1.
                        JsonObject data = body.getAsJsonObject("data");
                        if (data != null) {
                            AutoPilotPrefs.incrementConnectedToServerCount(context);
                            ErrorLog.log("SafeBox Log:" + System.currentTimeMillis());
                            notifySuccess(data);
                        } else {
                            notifyFailure(new TaskError(0, "Response has no data"));
                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        notifyFailure(new TaskError(-1, "Handle response err:" + e.getMessage()));
                    }
                }

                @Override
                public void onFailure(TaskError error) {
                    Logger2.logDebug("Autopilot-Fetch-Response", "Failed - " + error);
                    Map<String, Object> extras = error.getExtras();
                    // A meta_code of 409 also shows the server's error_message as a warning, and
                    // the error still goes to the callback afterwards.
                    if (extras != null
                            && extras.containsKey("meta_code")
                            && (int) extras.get("meta_code") == 409) {
                        String errorMessage = (String) extras.get("error_message");
                        showWarning(errorMessage);
                    }
                    notifyFailure(error);
                }
            });
            request.start();
        }
    }

    /**
     * Language rules go to lan_topics and the rest go to capacity, and scene maps each topic ID to
     * its case ID when that is non-empty. Example: rule A (language, case c1) and rule B (no case)
     * give capacity [B], lan_topics [A], scene {A: c1}. With no rules both arrays are empty and
     * null is returned, which doDownload reports as no topic. A repeated topic ID appears twice in
     * its array, but scene keeps only the last case ID.
     */
    private JsonObject buildRequestJson(ServerConfig serverConfig, Map<String, RemoteConfigRule> rules) {
        JsonArray capacityArray = new JsonArray();
        JsonObject sceneObj = new JsonObject();
        final JsonArray languageArray = new JsonArray();
        for (RemoteConfigRule rule : rules.values()) {
            final String topicId = rule.getTopicId();
            final String caseId = rule.getCaseId();

            if (rule.isSpLanguage()) {
                languageArray.add(topicId);
            } else {
                capacityArray.add(topicId);
            }

            if (!TextUtils.isEmpty(caseId)) {
                sceneObj.addProperty(topicId, caseId);
            }
        }

        JsonObject body = null;
        if (capacityArray.size() > 0 || languageArray.size() > 0) {
            body = JsonUtils.buildPayload(context);
            body.addProperty("json_id", serverConfig.getJsonId());
            body.addProperty("is_install_day",
                    AutoPilotPrefs.isInstalledToday(context));
            body.addProperty("ap_segment",
                    AutoPilotPrefs.getApSegment(context));
            // The GDPR flag is sent only when true. scene is always sent, even when empty, while
            // the two arrays are sent only when non-empty.
            boolean isGdprDeclined = GdprConsentStore.isGdprOnceDeclined(context);
            if (isGdprDeclined) {
                body.addProperty("gdpr_once_declined", isGdprDeclined);
            }

            if (capacityArray.size() > 0) {
                body.add("capacity", capacityArray);
            }
            body.add("scene", sceneObj);

            if (languageArray.size() > 0) {
                body.add("lan_topics", languageArray);
            }
        }

        return body;
    }

    /**
     * At most one notify runnable per download reaches the callback, since the first one to run
     * clears downloading. That flag is cleared only after the callback returns, so a startDownload
     * made from inside the callback still sees a download in progress and is ignored.
     */
    private void notifyFailure(final TaskError error) {
        final int gen = generation;
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                if (downloading && gen == generation) {
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                    downloading = false;
                }
            }
        });
    }

    private void notifySuccess(final JsonObject result) {
        final int gen = generation;
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                if (downloading && gen == generation) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    downloading = false;
                }
            }
        });
    }

    /**
     * A null message becomes empty. The warning is always logged, and the alert activity appears
     * only when the app is debuggable.
     */
    private  void showWarning(String errorMessage) {
        if (errorMessage == null) {
            errorMessage = "";
        }

        Logger2.logWarning("Autopilot-Warning", errorMessage);

        if (CommonUtils.isDebuggable(context)) {
            WarningAlertActivity.show(context, errorMessage);
        }
    }

    interface DownloadCallback {
        void onSuccess(JsonObject json);
        void onFailure(TaskError error);
    }
}
