/*
 * Helpers over topic JSON: plain field readers, a readiness check that walks a topic's variation
 * resources, and fixed classifications of topic types and ids.
 */
package com.selrotor.booster;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import net.vallara.autopilot.core.resource.Resource;

public class TopicUtils {
    public static String getTopicType(JsonObject topic) {
        return JsonUtils.getString(topic, "topic_type");
    }

    public static String getTopicId(JsonObject topic) {
        return JsonUtils.getString(topic, "topic_id");
    }

    public static String getCaseId(JsonObject topic) {
        return JsonUtils.getString(topic, "case_id");
    }

    /**
     * Returns false as soon as any resource has no local path, which also stops the walk. It stays
     * true when the loader visits nothing, including for a null or unsupported topic. The
     * one-element list is a mutable holder that the anonymous callback can write to.
     */
    public static boolean areResourcesReady(Context context, String placement, JsonObject topic) {
        final List<Boolean> flags = Arrays.asList(true);
        TopicVariationLoader.loadVariations(context, placement, topic, new TopicVariationLoader.ResourceCallback() {
            @Override
            public boolean onResource(Resource resource) {
                // Note: return true to break loop

                if (TextUtils.isEmpty(resource.getLocalPath())) {
                    flags.set(0, false);
                    return true;
                }

                return false;
            }
        });

        return flags.get(0);
    }

    public static boolean isPersistentTopicType(String topicType) {
        // Matching is exact and case-sensitive, and null gives false.
        List<String> persistentTypes = Arrays.asList("life_time", "local_life_time", "occasion_constraint_mgt", "occasion_value_mgt");
        return persistentTypes.contains(topicType);
    }

    /**
     * For example, "rule-12" gives true, while "Rule-12" and null give false.
     */
    public static boolean isRuleId(String id) {
        return id != null && id.startsWith("rule-");
    }

}
