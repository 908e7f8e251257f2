package com.selrotor.booster;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * The app's own event log: each event, with its category and parameters, is kept in the event
 * store (EventDbHelper) and also sent to analytics.
 */
public class TridentSdk {

    private final Context context;

    public TridentSdk(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Marks the start of the app in the event store, so a start that crashes later is counted.
     */
    public static void init(Context context) {
        new TridentSdk(context).logEvent("app_launch", null, "lifecycle");
    }

    public void logEvent(String name, JsonObject params, String category) {
        JsonObject event = new JsonObject();
        event.addProperty("type", "trident");
        event.addProperty("name", name);
        event.addProperty("category", category);
        event.addProperty("time", System.currentTimeMillis());
        event.addProperty("process", AppContext2.getProcessName());
        event.add("params", params != null ? params.deepCopy() : new JsonObject());
        AutopilotManager2.getInstance().store(context, event);
        EventTracker.logEvent(name, "category", category);
    }
}
