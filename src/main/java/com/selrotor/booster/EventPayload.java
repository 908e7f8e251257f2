/*
 * Holds an event's name, id and JSON data, set once in the constructor. getData returns the same
 * object that was passed in, so changes to it reach every holder.
 */
package com.selrotor.booster;

import org.json.JSONObject;

public class EventPayload {
    private JSONObject data;
    private String eventId;
    private String eventName;

    public EventPayload(String eventName, String eventId, JSONObject data) {
        this.eventName = eventName;
        this.eventId = eventId;
        this.data = data;
    }

    public String getEventName() {
        return this.eventName;
    }

    public String getEventId() {
        return this.eventId;
    }

    public JSONObject getData() {
        return this.data;
    }
}
