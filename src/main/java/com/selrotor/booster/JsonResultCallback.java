/*
 * Subclasses must implement onResult and also onJsonResult, which takes a JSONObject.
 */
package com.selrotor.booster;

import org.json.JSONObject;

public abstract class JsonResultCallback implements ResultCallback2 {
    public abstract void onJsonResult(int status, JSONObject jsonObject);
}
