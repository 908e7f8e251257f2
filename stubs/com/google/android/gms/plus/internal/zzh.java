// Stand-in for Google+'s client (com.google.android.gms.plus.internal), under the obfuscated name
// zzh that the first-commit builder zzc uses. Sign-in is not rebuilt: the client never connects.
package com.google.android.gms.plus.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * A Google+ client that holds its session and listeners and makes no connection.
 */
public class zzh implements Api.Client {
    private final PlusSession session;
    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener;

    public zzh(Context context, Looper looper, ClientSettings clientSettings, PlusSession session,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        this.session = session;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }
}
