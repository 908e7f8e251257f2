/*
 * Base for eligibility rules built from a topic's JSON entry plus the server config and a context.
 * Subclasses implement checkEligibility using shared helpers. One gives the last fetch time, taken
 * from the JSON or else from AutoPilotPrefs. Another tells whether the topic counts as activated.
 */
package com.selrotor.booster;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

public abstract class RemoteConfigRule {
    private ServerConfig config;
    private JsonObject json;
    private Context context;

    public RemoteConfigRule(Context context, ServerConfig cfg, JsonObject json) {
        this.config = cfg;
        this.json = json;
        this.context = context;
    }

    protected ServerConfig getConfig() {
        return config;
    }

    protected Context getContext() {
        return context;
    }

    long getLastRemoteConfigTime() {
        Long lastGetRemoteConfigTime = JsonUtils.getLong(getJson(), "autopilot_sdk_last_get_remote_config_time");
        // A time stored in the JSON takes priority; the stored last request timestamp applies only
        // when that key is absent.
        return lastGetRemoteConfigTime == null ? AutoPilotPrefs.getLastRequestTimestamp(getContext()) : lastGetRemoteConfigTime;
    }

    /**
     * Activated if the topic id is among the fetched topic ids, or if the JSON carries a non-empty
     * case id.
     */
    boolean isActivated() {
        return AutoPilotPrefs.getFetchedConfigTopicIds(getContext()).contains(getTopicId())
                || !TextUtils.isEmpty(getCaseId());
    }

    public JsonObject getJson() {
        return json;
    }

    public String getTopicId() {
        return JsonUtils.getString(getJson(), "topic_id");
    }

    public String getCaseId() {
        return JsonUtils.getString(getJson(), "case_id");
    }

    public boolean isSpLanguage() {
        // A null or false flag returns false before getConfig is consulted.
        Boolean spLanVal = JsonUtils.getBoolean(getJson(), "is_sp_lan");

        //仅当标记为 sp 语言且配置支持多语言时才算作 sp 语言的 topic
        return spLanVal != null && spLanVal && getConfig().isSupportLanguages();
    }

    public abstract boolean checkEligibility();
}
