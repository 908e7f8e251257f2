/*
 * Creates a DefaultJsonProvider on first use and passes each getJson call to whichever provider it
 * holds.
 */
package com.selrotor.booster;

import org.json.JSONObject;

public class JsonProviderHolder {
    /**
     * Remains null until the first getJson call.
     */
    private static JsonProvider jsonProvider;

    public static JSONObject getJson() {
        if (jsonProvider == null) {
            // Default provider using org.json
            jsonProvider = new DefaultJsonProvider();
        }
        return jsonProvider.getJson();
    }
}
