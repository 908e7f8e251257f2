/*
 * Looks up the device's Google Play advertising ID off the calling thread and hands the result to
 * a callback. fetch starts a new thread that runs requestAdvertisingId, so both callback methods
 * run on that background thread, not on the caller's. Code that touches the UI from the callback
 * must switch threads itself. Each handled outcome ends in one callback call: onSuccess with the
 * ID, or onError wrapping the cause.
 */
package com.selrotor.booster;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdFetcher {

    public interface AdvertisingIdCallback {
        void onSuccess(String advertisingId);
        void onError(Exception e);
    }

    /**
     * Creates a fresh thread on every call and returns without waiting for the lookup.
     */
    public static void fetch(final Context context, final AdvertisingIdCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestAdvertisingId(context, callback);
            }
        }).start();
    }

    private static void requestAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        AdvertisingIdClient.Info idInfo = null;
        // Each checked failure is wrapped in a plain Exception, so callers reach the original type
        // only through getCause().
        try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            callback.onError(new Exception(e));
            return;
        } catch (GooglePlayServicesNotAvailableException e) {
            callback.onError(new Exception(e));
            return;
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            callback.onError(new Exception(e));
            return;
        }

        // A null Info counts as a failure, reported with a fixed message instead of being passed
        // on.
        if (idInfo != null) {
            callback.onSuccess(idInfo.getId());
        } else {
            callback.onError(new Exception("Failed to get gaid."));
        }
    }
}
