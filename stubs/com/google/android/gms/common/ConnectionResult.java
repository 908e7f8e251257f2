// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common); Play
// services are served only from Google's own repository.
package com.google.android.gms.common;

/**
 * Play services status codes, with the real SDK's values.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
