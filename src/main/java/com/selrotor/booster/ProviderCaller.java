/*
 * Calls a content provider method up to three times, returning the first non-null result bundle or
 * null.
 */
package com.selrotor.booster;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class ProviderCaller {

    static Bundle callWithRetry(Context context,
                                Uri contentUri,
                                String method,
                                String arg,
                                Bundle extras) {
        Bundle bundle = null;
        // SecurityException or IllegalArgumentException stops the retries at once; a null result
        // sleeps 3 ms before the next try, including after the third attempt.
        for (int i = 0; i < 3; i++) {
            try {
                bundle = context.getContentResolver().call(contentUri, method, arg, extras);
                if (bundle != null) {
                    break;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                break;
            }

            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return bundle;
    }

}
