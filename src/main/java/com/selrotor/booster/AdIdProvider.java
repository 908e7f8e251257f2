/*
 * Returns the device's Google advertising ID from a static cache that is filled first from
 * preferences and then refreshed on a background thread. getAdId reads the stored value, starts a
 * thread that calls fetchAdId, and returns at once, so a first call may return the old stored
 * value or null while the fresh ID arrives later. The cache is volatile so the thread's write is
 * visible to later callers.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdIdProvider {
    /**
     * Stays null until a lookup succeeds; while it is still null, each getAdId call reads
     * preferences again and starts another fetch thread.
     */
    private static volatile String cachedAdId = null;

    /**
     * 使用时，外部传入的 context 建议传 Application 的 context
     * 避免传入的 activity 使用完没被 GC
     */
    public static synchronized String getAdId(final Context context) {
        if (cachedAdId == null) {
            // 初次调当没有拿到缓存，磁盘读没被缓存下来的
            cachedAdId = AutoPilotPrefs.getGoogleAdId(context);

            // 异步拉取新的
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the new thread, so the blocking Play services lookup in fetchAdId is
                    // off the caller's thread.
                    String adId = fetchAdId(context);
                    // An empty result (failure or main-thread call) keeps the current cache and
                    // stored value unchanged.
                    if (!TextUtils.isEmpty(adId)) {
                        cachedAdId = adId;
                        // 刷新完之后再保存下来
                        AutoPilotPrefs.setGoogleAdId(context, cachedAdId);
                    }
                }
            }).start();
        }

        return cachedAdId;
    }

    private static String fetchAdId(Context context) {
        String googleAdId = "";
        // The advertising ID client blocks, so a main-thread call only logs an error and returns
        // an empty string.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ErrorLog.logError(context,"err : getGoogleAdId in the mainThread");
        } else {
            try {
                final AdvertisingIdClient.Info adInfo
                        = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                if (adInfo != null) {
                    googleAdId = adInfo.getId();
                }
            } catch (Throwable t) {
                // Ignore for safe.
            }

            // Normalises a null ID from adInfo.getId() to "".
            if (TextUtils.isEmpty(googleAdId)) {
                googleAdId = "";
            }
        }

        return googleAdId;
    }

}
