// Stand-in for Google Play services' Api (com.google.android.gms.common.api). Sign-in and the
// Play services APIs are not rebuilt: this keeps the first-commit Plus client builder (zzc)
// compiling.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

/**
 * Describes one Play services API.
 */
public final class Api {
    private Api() {
    }

    /**
     * Builds the client that talks to the API's service.
     */
    public static abstract class AbstractClientBuilder {
        public abstract int getPriority();

        public abstract Client buildClient(Context context, Looper looper, ClientSettings clientSettings,
                Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener);
    }

    /**
     * A connection to one API's service.
     */
    public interface Client {
    }
}
