// Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier):
// the user is taken to have limited ad tracking, so the id handed out is the zeroed one that
// Android gives in that case.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Looks up the advertising id, which always answers "limit ad tracking".
 */
public class AdvertisingIdClient {
    /** The id Android reports to apps when the user has opted out of ad personalisation. */
    private static final String LIMITED_ID = "00000000-0000-0000-0000-000000000000";

    /**
     * Declares the real SDK's exceptions so callers' catch blocks stay valid; none is thrown.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        return new Info(LIMITED_ID, true);
    }

    /**
     * The advertising id with the user's tracking choice.
     */
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
