package com.selrotor.booster;

import android.net.Uri;
import android.os.Bundle;

/**
 * Calls a method of one of the app's content providers, which may run in another process. A call
 * that fails (the provider's process is gone or refuses it) answers null instead of throwing.
 */
public class ProviderClient {

    public static Bundle call(String authority, String method, String arg, Bundle extras) {
        return call(Uri.parse("content://" + authority), method, arg, extras);
    }

    public static Bundle call(Uri uri, String method, String arg, Bundle extras) {
        try {
            return AppContext2.getContext().getContentResolver().call(uri, method, arg, extras);
        } catch (RuntimeException e) {
            Logger3.log("ProviderClient", "call " + method + " on " + uri + " failed: " + e);
            return null;
        }
    }
}
