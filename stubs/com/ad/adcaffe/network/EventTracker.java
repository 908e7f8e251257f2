// Stand-in for the AdCaffe SDK's EventTracker: reports tracking events. Nothing goes to a network;
// each event is written to the log.
package com.ad.adcaffe.network;

import android.content.Context;
import android.util.Log;

/**
 * Accepts tracking events and logs them.
 */
public class EventTracker {
    private static final String TAG = "AdCaffeTracker";

    public EventTracker(Context context) {
    }

    public void track(TrackingEvent event) {
        Log.d(TAG, "track " + event);
    }
}
