package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.util.ScopeUtil;
import com.google.android.gms.plus.internal.PlusCommonExtras;
import com.google.android.gms.plus.internal.zzh;
import com.google.android.gms.plus.internal.zzn;

/**
 * Builds the Plus client from the connection's client settings and the optional PlusOptions.
 */
final class zzc extends Api.AbstractClientBuilder {
    zzc() {
    }

    @Override
    public final int YP() {
        return 2;
    }

    @Override
    public final Api.Client YP(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        Plus.PlusOptions plusOptions = (Plus.PlusOptions) options;
        // Null options are allowed and fall back to default PlusOptions.
        if (plusOptions == null) {
            plusOptions = new Plus.PlusOptions();
        }
        String accountName = clientSettings.GA().name;
        String[] scopes = ScopeUtil.YP(clientSettings.El());
        // Actions come from the options, while the account name and scopes come from the client
        // settings.
        String[] actions = plusOptions.YP.toArray(new String[0]);
        // This app's package name is passed twice, in two separate zzn slots.
        return new zzh(context, looper, clientSettings, new zzn(accountName, scopes, actions, new String[0], context.getPackageName(), context.getPackageName(), null, new PlusCommonExtras()), connectionCallbacks, onConnectionFailedListener);
    }
}
