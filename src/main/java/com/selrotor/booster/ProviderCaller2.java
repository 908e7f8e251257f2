/*
 * Calls a content provider method through a short retry loop, using either a given Context or the
 * one held by AppContextHolder.
 */
package com.selrotor.booster;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ProviderCaller2 {

    public static Bundle callProvider(Uri uri, String method, String arg, Bundle extras) {
        return callProvider(AppContextHolder.getInstance().getContext(), uri, method, arg, extras);
    }

    public static Bundle callProvider(Context context, Uri uri, String method, String arg, Bundle extras) {
        Bundle result = null;
        int retryCount = 3;
        // Makes up to three attempts with a 3 ms pause after each null result. SecurityException
        // or IllegalArgumentException stops retrying at once. Null is returned if no attempt
        // produced a Bundle.
        for (int i = 0; i < retryCount; i++) {
            try {
                result = context.getContentResolver().call(uri, method, arg, extras);
            } catch (SecurityException | IllegalArgumentException e) {
                break;
            }
            if (result != null) {
                break;
            } else {
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return result;
    }
}
