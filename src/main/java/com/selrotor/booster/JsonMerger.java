package com.selrotor.booster;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Merges two JSON objects: every key of the first, and the keys of the second that the first
 * lacks. Nested objects under the same key merge the same way.
 */
public class JsonMerger {

    public static JSONObject merge(JSONObject primary, JSONObject fallback) {
        JSONObject result = new JSONObject();
        try {
            copy(fallback, result);
            Iterator<String> keys = primary != null ? primary.keys() : null;
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                Object value = primary.get(key);
                Object other = result.opt(key);
                if (value instanceof JSONObject && other instanceof JSONObject) {
                    value = merge((JSONObject) value, (JSONObject) other);
                }
                result.put(key, value);
            }
        } catch (JSONException e) {
            AdLog.w("JsonMerger", e.getMessage());
        }
        return result;
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
