/*
 * Returns a new, empty org.json JSONObject on each call.
 */
package com.selrotor.booster;

import org.json.JSONObject;

public class DefaultJsonProvider implements JsonProvider {
    @Override
    public JSONObject getJson() {
        return new JSONObject();
    }
}
