/*
 * Defines what an interstitial adapter provides: initialization with an activity, key, name and
 * settings, then load, readiness checks and show, each given settings and a full-screen listener.
 */
package com.selrotor.booster;

import android.app.Activity;

import org.json.JSONObject;

public interface InterstitialAdapter {
    void initInterstitial(Activity mContext, String key, String name, JSONObject settings, FullScreenAdListener listener);

    boolean isInterstitialReady(JSONObject settings);

    void loadInterstitial(JSONObject settings, FullScreenAdListener listener);

    void showInterstitial(JSONObject settings, FullScreenAdListener listener);
}
