// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api); only the
// two listener types that the first-commit Plus client builder passes along are here.
package com.google.android.gms.common.api;

/**
 * The entry point to Play services APIs (not rebuilt: Play services are absent here).
 */
public abstract class GoogleApiClient {

    /** Told when a client connects or is suspended. */
    public interface ConnectionCallbacks {
    }

    /** Told when a client fails to connect. */
    public interface OnConnectionFailedListener {
    }
}
