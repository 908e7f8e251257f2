package com.selrotor.booster;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.vallara.autopilot.core.OccasionActionImpl;

/**
 * Records the autopilot's events (app events, topic events, ad shows and clicks, occasion actions,
 * activity) in the event store (EventDbHelper), stamped with the current autopilot session, from
 * where they wait to be submitted. Runs in the process of the autopilot provider; writes happen on
 * one background thread, in call order.
 */
public class AutopilotManager2 {
    private static final AutopilotManager2 INSTANCE = new AutopilotManager2();

    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private EventDbHelper eventDb;

    private AutopilotManager2() {
    }

    public static AutopilotManager2 getInstance() {
        return INSTANCE;
    }

    public void logEventWithValue(Context context, String eventName, Double value) {
        JsonObject event = newEvent("app_event");
        event.addProperty("name", eventName);
        if (value != null) {
            event.addProperty("value", value);
        }
        store(context, event);
    }

    public void logEventAsync(Context context, String topicId, String eventName, Double value) {
        JsonObject event = newEvent("topic_event");
        event.addProperty("topic_id", topicId);
        event.addProperty("name", eventName);
        if (value != null) {
            event.addProperty("value", value);
        }
        store(context, event);
    }

    public void logAdNetworkEvent(Context context, String adType, String adNetwork) {
        JsonObject event = newEvent("ad_click");
        event.addProperty("ad_type", adType);
        event.addProperty("ad_network", adNetwork);
        store(context, event);
    }

    public void logAdShow(Context context) {
        store(context, newEvent("ad_show"));
    }

    public void logAction(Context context, OccasionActionImpl action) {
        JsonObject event = newEvent("occasion_action");
        event.addProperty("action_id", action.getActionId());
        event.addProperty("ad_id", action.getAdId());
        event.addProperty("price", action.getPrice());
        store(context, event);
    }

    /**
     * The user was active outside a session (e.g. in a notification or an overlay).
     */
    public void activate(Context context) {
        store(context, newEvent("extended_active"));
    }

    /**
     * @param byFramework true when the app framework, not the user, asked for the mark
     */
    public void markActive(Context context, boolean byFramework) {
        JsonObject event = newEvent("active");
        event.addProperty("by_framework", byFramework);
        store(context, event);
    }

    private JsonObject newEvent(String type) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("time", System.currentTimeMillis());
        event.addProperty("session_id", SessionManager.getInstance().getSessionId());
        event.addProperty("session_sequence", SessionManager.getInstance().getSessionSequence());
        return event;
    }

    /**
     * Also used by TridentSdk, so one connection serves the event store in a process.
     */
    void store(final Context context, final JsonObject event) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                eventDb(context).insertEvent(event);
            }
        });
    }

    private synchronized EventDbHelper eventDb(Context context) {
        if (eventDb == null) {
            eventDb = new EventDbHelper(context.getApplicationContext());
        }
        return eventDb;
    }
}
