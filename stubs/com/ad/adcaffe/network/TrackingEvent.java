// Stand-in for the AdCaffe SDK's TrackingEvent: one ad event (close, failed redirect...) to report.
package com.ad.adcaffe.network;

import android.content.Context;

/**
 * An event's type, action, label, code and, with consent, the advertising id.
 */
public class TrackingEvent {
    private EventType eventType;
    private String action;
    private String label;
    private String code;
    private String gaid;

    public TrackingEvent(Context context) {
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public TrackingEvent setAction(String action) {
        this.action = action;
        return this;
    }

    public TrackingEvent setLabel(String label) {
        this.label = label;
        return this;
    }

    public TrackingEvent setCode(String code) {
        this.code = code;
        return this;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    @Override
    public String toString() {
        return eventType + " action=" + action + " label=" + label + " code=" + code + " gaid=" + gaid;
    }
}
