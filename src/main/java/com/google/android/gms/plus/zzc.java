/*
 * Builds the Plus API client. It casts the options to Plus.PlusOptions, falling back to default
 * options when none are given. It then packs the account name, the requested scopes and the
 * options' action list into a PlusSession, and passes that session to zzh together with both
 * callbacks.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.util.ScopeUtil;
import com.google.android.gms.plus.internal.PlusCommonExtras;
import com.google.android.gms.plus.internal.PlusSession;
import com.google.android.gms.plus.internal.zzh;

final class zzc extends Api.AbstractClientBuilder {
    zzc() {
    }

    @Override
    public final int getPriority() {
        // Fixed priority that this builder reports to the API framework.
        return 2;
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        Plus.PlusOptions plusOptions = (Plus.PlusOptions) options;
        if (plusOptions == null) {
            plusOptions = new Plus.PlusOptions();
        }
        // getAccountOrDefault supplies the account whose name identifies the session.
        String accountName = clientSettings.getAccountOrDefault().name;
        String[] scopes = ScopeUtil.toScopeString(clientSettings.getAllRequestedScopes());
        // Copies the YP collection into a fresh array; passing an empty array lets toArray size
        // the result itself.
        String[] actions = plusOptions.YP.toArray(new String[0]);
        // This app's package name is passed twice, in two separate PlusSession slots.
        return new zzh(context, looper, clientSettings, new PlusSession(accountName, scopes, actions, new String[0], context.getPackageName(), context.getPackageName(), null, new PlusCommonExtras()), connectionCallbacks, onConnectionFailedListener);
    }
}
