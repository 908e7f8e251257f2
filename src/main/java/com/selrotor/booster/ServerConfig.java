/*
 * Reads fields from a server JSON config: its ID, the language switch and the fetch intervals
 * under app_meta, and the fetch and submit URLs. These URLs append get or submit to a base chosen
 * by whether the app is debuggable.
 */
package com.selrotor.booster;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

public class ServerConfig {

    private JsonObject json;

    public ServerConfig(JsonObject json){
        this.json = json;
    }

    String getJsonId() {
        return JsonUtils.getString(getJson(), "json_id");
    }

    /**
     * 返回 app_meta 中的 is_support_languages 开关，是否拉取多语言。
     *
     * @return true，拉取多语言；false（或未设置），不拉取多语言
     */
    public boolean isSupportLanguages() {
        JsonObject appMeta = JsonUtils.getJsonObject(getJson(), "app_meta");
        Boolean bool = JsonUtils.getBoolean(appMeta, "is_support_languages");
        // A missing switch reads as false.
        return bool == null ? false : bool;
    }

    /**
     * 返回 rtot_popup 的远程配置拉取间隔（秒），没有设置默认为 3600
     *
     * @return 拉取间隔（秒）
     */
    public int getRtotPopup() {
        return readIntConfig("rtot_popup");
    }

    public int getOneTime() {
        return readIntConfig("one_time");
    }

    /**
     * Reads app_meta.remote_config_get_interval_secs.<name> and returns 3600 seconds when that
     * lookup gives null.
     */
    private int readIntConfig(String name) {
        JsonObject appMeta = JsonUtils.getJsonObject(getJson(), "app_meta");
        JsonObject config = JsonUtils.getJsonObject(appMeta, "remote_config_get_interval_secs");
        Integer value = JsonUtils.getInteger(config, name);
        if (value == null) {
            return 60 * 60;
        }
        return value;
    }

    /**
     * 返回配置拉取接口的 URL。
     */
    String getFetchUrl() {
        return getBaseUrl() + "get";
    }

    /**
     * 返回配置提交接口的 URL。
     */
    String getSubmitUrl(Context context) {
        return getBaseUrl() + "submit";
    }

    /**
     * A debuggable app uses the config's console_url, or the booster.config.url system property
     * when that is empty, followed by /api/v3/test/. Otherwise the base is the server URL plus
     * /autopilot/v4/, so the fetch URL ends in /autopilot/v4/get.
     */
    private String getBaseUrl() {
        String baseUrl;
        if (CommonUtils.isDebuggable(ContextHolder.getContext())) {
            String consoleApiBaseUrl = JsonUtils.getString(getJson(), "console_url");
            if (TextUtils.isEmpty(consoleApiBaseUrl)) {
                consoleApiBaseUrl = System.getProperty("booster.config.url", "https://ap-console.example");
            }
            baseUrl = consoleApiBaseUrl + "/api/v3/test/";
        } else {
            String serviceBaseUrl = AutoPilotConstants.getServerUrl();
            baseUrl = serviceBaseUrl + "/autopilot/v4/";
        }
        return baseUrl;
    }

    private JsonObject getJson() {
        return json;
    }
}
