/*
 * Maps a rule JSON's topic_type to a RemoteConfigRule subclass, passing the context, config and
 * JSON through unchanged. A one_time topic whose topic_id starts with topic-rp is sent to
 * RtotPopupTopic instead. Unknown types log an error and return null, so callers must check the
 * result.
 */
package com.selrotor.booster;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

/**
 * RemoteConfigRule Factory
 *
 */

public class TopicFactory {
    /**
     * create a RemoteConfigRule handler based on a time rule
     *
     * @param context    context
     * @param config     server Config
     * @param ruleArgStr time rule json
     * @return time rule handler, or null for an unsupported topic type
     */
    public static RemoteConfigRule create(Context context, ServerConfig config, JsonObject ruleArgStr) {

        String topicType = JsonUtils.getString(ruleArgStr, "topic_type");
        //rtot_popup special handle
        if (TextUtils.equals(topicType, "one_time")
                && JsonUtils.getString(ruleArgStr, "topic_id").startsWith("topic-rp")) {
            // The rewrite happens before the switch, so the rtot_popup case handles both explicit
            // and rewritten types.
            topicType = "rtot_popup";
        }

        RemoteConfigRule remoteConfigRule;

        // The string switch compares case-sensitively, so "One_Time" falls through to default.
        switch (topicType) {
            case "life_time":
                remoteConfigRule = new TimeLimitedRule(context, config, ruleArgStr);
                break;
            case "local_life_time":
                remoteConfigRule = new ExpiredRule(context, config, ruleArgStr);
                break;
            case "occasion_constraint_mgt":
                remoteConfigRule = new RecentRefreshRule(context, config, ruleArgStr);
                break;
            case "occasion_value_mgt":
                remoteConfigRule = new RecentCheckRule(context, config, ruleArgStr);
                break;
            case "one_day":
                remoteConfigRule = new OneDayTopic(context, config, ruleArgStr);
                break;
            case "one_time":
                remoteConfigRule = new OneTimeTopic(context, config, ruleArgStr);
                break;
            case "rtot_popup":
                remoteConfigRule = new RtotPopupTopic(context, config, ruleArgStr);
                break;
            default:
                // Null is how callers learn that the type is unsupported.
                remoteConfigRule = null;
                ErrorLog.error(context, "err: unsupported topic type '" + topicType + "' , please upgrade the Autopilot SDK to the latest version.");
                break;
        }
        return remoteConfigRule;
    }
}
