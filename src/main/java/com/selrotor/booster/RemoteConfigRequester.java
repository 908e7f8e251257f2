/*
 * Requests remote config through a content provider inside this app, whose authority is built from
 * the package name plus a fixed suffix.
 */
package com.selrotor.booster;

import android.net.Uri;

public class RemoteConfigRequester {

    private static Uri getProviderUri() {
        return Uri.parse("content://" + BoosterManager.getInstance().getContext().getPackageName() + ".net.vallara.autopilot.AutopilotProvider");
    }

    public static void requestRemoteConfig() {
        ContentProviderHelper.call(BoosterManager.getInstance().getContext(), getProviderUri(), "CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK", null, null);
    }
}
