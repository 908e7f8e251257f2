package com.selrotor.booster;

import org.json.JSONObject;

/**
 * Supplies the JSONObject that JsonProviderHolder hands out.
 */
public interface JsonProvider {
    JSONObject getJson();
}
