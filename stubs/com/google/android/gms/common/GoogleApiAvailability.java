// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common): there
// are no Play services here, so every check answers "not available".
package com.google.android.gms.common;

import android.content.Context;

/**
 * Reports Play services as missing on this device.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
