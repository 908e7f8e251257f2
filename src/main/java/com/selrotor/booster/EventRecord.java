/*
 * Snapshot of one stored event row. The JSON text is parsed at construction, and two records are
 * equal when they are the same object or share an eventId.
 */
package com.selrotor.booster;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class EventRecord {
    public final long eventId;
    public final long timestamp;
    public final JsonObject json;

    public EventRecord(long eventId, String jsonStr, long timestamp) {
        this.eventId = eventId;
        this.timestamp = timestamp;
        // Throws if the text is not a JSON object; queryEvents catches this and stops reading.
        this.json = new JsonParser().parse(jsonStr).getAsJsonObject();
    }

    @Override
    public boolean equals(Object obj) {
        boolean eq = super.equals(obj);
        if (!eq) {
            if (obj instanceof EventRecord) {
                EventRecord er = (EventRecord) obj;
                eq = (eventId == er.eventId);
            }
        }
        return eq;
    }
}
