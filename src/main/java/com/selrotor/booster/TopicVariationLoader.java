/*
 * Walks the downloadable resources in a topic's variations and hands each one to a callback, which
 * can stop the whole walk by returning true. loadVariations filters to supported topic types, then
 * sends each variation by its "type" to the url or struct loader. Each loader turns JSON into
 * Resource objects and reports whether the callback asked to stop. Malformed entries are logged to
 * ErrorLog rather than thrown.
 */
package com.selrotor.booster;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.resource.Resource;

public class TopicVariationLoader {
    /**
     * Returning true ends the walk over all remaining variations, not just the current one.
     */
    public interface ResourceCallback {
        boolean onResource(Resource resource);
    }

    /**
     * "one_time" topics count only when their id starts with "topic-rp", and the four listed types
     * always count. Every other type, including the "occasion_" types that TopicUtils treats as
     * persistent, is skipped.
     */
    private static boolean isSupportedTopic(JsonObject topic) {
        boolean isSupported = false;

        String topicType = TopicUtils.getTopicType(topic);
        switch (topicType) {
            case "one_time":
                isSupported = TopicUtils.getTopicId(topic).startsWith("topic-rp");
                break;
            case "life_time":
            case "one_day":
            case "local_life_time":
            case "rtot_popup":
                isSupported = true;
                break;
            default:
                break;
        }

        return isSupported;
    }

    public static void loadVariations(Context context, String placement, JsonObject topic, ResourceCallback callback) {
        // Null or unsupported topics return without the callback ever being called.
        if (topic == null) {
            return;
        }

        if (!isSupportedTopic(topic)) {
            return;
        }

        // Wrong JSON shapes, such as a variation that is not an object, raise these Gson
        // exceptions. The exception is logged and the rest of the walk is abandoned.
        try {
            JsonObject variations = topic.getAsJsonObject("variations");
            if (variations != null) {
                // Variations are visited in the JSON object's entry order.
                for (Map.Entry<String, JsonElement> entry : variations.entrySet()) {
                    JsonObject variation = entry.getValue().getAsJsonObject();
                    JsonElement typeElement = variation.get("type");

                    // A variation without "type" is logged with its topic id and variation name,
                    // then skipped. Variations with other unknown types are skipped without
                    // logging.
                    if (typeElement == null) {
                        String format = "No \"type\" defined in topicId(%s), variationName(%s)";
                        String message = String.format(format, TopicUtils.getTopicId(topic), entry.getKey());
                        ErrorLog.log(ContextHolder.getContext(), message);
                        continue;
                    }

                    String type = typeElement.getAsString();
                    if (TextUtils.equals(type, "url")) {
                        // A true result from either loader ends the loop over all variations.
                        if (loadUrlVariation(context, placement, variation, callback)) {
                            break;
                        }
                    } else if (TextUtils.equals(type, "struct")) {
                        if (loadStructVariation(context, placement, variation, callback)) {
                            break;
                        }
                    }
                }
            }
        } catch (ClassCastException | IllegalStateException e) {
            ErrorLog.log(ContextHolder.getContext(), e.toString());
        }
    }

    /**
     * With a "values" array, each element describes one resource. Without it, the variation object
     * itself describes a single resource. A null from fromJson is skipped.
     */
    private static boolean loadUrlVariation(Context context, String placement, JsonObject urlVariation, ResourceCallback callback) {
        boolean confirmed = false;

        JsonArray values = urlVariation.getAsJsonArray("values");
        if (values != null) {
            for (int i = 0; i<values.size(); i++) {
                Resource resource = Resource.fromJson(context, placement, values.get(i).getAsJsonObject());
                if (resource != null && callback.onResource(resource)) {
                    confirmed = true;
                    break;
                }
            }
        } else {
            Resource resource = Resource.fromJson(context, placement, urlVariation);
            if (resource != null && callback.onResource(resource)) {
                confirmed = true;
            }
        }

        return confirmed;
    }

    private static boolean loadStructVariation(Context context, String placement, JsonObject structVariation, ResourceCallback callback) {
        boolean confirmed = false;

        // Member types come from the object "members_type", or else from "member_type", a string
        // holding JSON text. A parse failure is logged and leaves no member types, so nothing is
        // visited.
        JsonObject membersType = structVariation.getAsJsonObject("members_type");
        if (membersType == null) {
            try {
                membersType = (new JsonParser()).parse(JsonUtils.getString(structVariation, "member_type")).getAsJsonObject();
            } catch (JsonParseException | ClassCastException e) {
                ErrorLog.log(ContextHolder.getContext(), e.toString());
            }
        }

        if (membersType != null) {
            // Only members declared as "url" carry resources. For example,
            // {"icon":"url","title":"text"} gives ["icon"].
            List<String> memberUrlNames = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : membersType.entrySet()) {
                if (TextUtils.equals(entry.getValue().getAsString(), "url")) {
                    memberUrlNames.add(entry.getKey());
                }
            }

            // Each element of "values" is an object whose url members are themselves resource
            // objects. The method returns directly because two nested loops must be left at once.
            JsonArray values = structVariation.getAsJsonArray("values");
            if (values != null) {
                for (int i = 0; i<values.size(); i++) {
                    JsonObject valueJsonObject = values.get(i).getAsJsonObject();
                    for (String memberUrlName : memberUrlNames) {
                        Resource resource = Resource.fromJson(context, placement, valueJsonObject.getAsJsonObject(memberUrlName));
                        if (resource != null && callback.onResource(resource)) {
                            return true;
                        }
                    }
                }
            } else {
                // Without "values", the variation's "value" is a JSON string whose url members are
                // plain strings, and fromValue turns each one into a resource.
                String structValue = structVariation.get("value").getAsString();
                JsonObject valueJsonObject = (new JsonParser()).parse(structValue).getAsJsonObject();
                for (String memberUrlName : memberUrlNames) {
                    Resource resource = Resource.fromValue(context, placement, JsonUtils.getString(valueJsonObject, memberUrlName));
                    if (resource != null && callback.onResource(resource)) {
                        confirmed = true;
                        break;
                    }
                }
            }
        }

        return confirmed;
    }
}
