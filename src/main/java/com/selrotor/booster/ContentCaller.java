/*
 * Calls a content provider method through the application context, retrying while the provider
 * returns null, and always hands back a non-null Bundle. The synchronous version makes up to four
 * calls; the async version runs the same call on TaskExecutor's concurrent pool and drops the
 * result.
 */
package com.selrotor.booster;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ContentCaller {
    public static Bundle callProvider(final Context context, final Uri uri,
                                      final String method, final String arg, final Bundle extras) {
        Bundle result = null;

        try {
            // Three attempts with a 3 ms pause after each null result, followed by one final call
            // below, for four calls at most.
            for (int i = 0; i < 3; i++) {
                result = context.getApplicationContext().getContentResolver().call(
                        uri, method, arg, extras);
                if (result != null) {
                    return result;
                } else {
                    try {
                        Thread.sleep(3);
                    } catch (InterruptedException e) {
                        // An interrupt only prints the stack trace; the loop goes on to the next
                        // attempt.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
            result = context.getApplicationContext().getContentResolver().call(
                    uri, method, arg, extras);
        } catch (IllegalArgumentException e) {
            // ignored, falls through to the empty result
        } catch (IllegalStateException e) {
            // ignored, falls through to the empty result
        } catch (SecurityException e) {
            // ignored, falls through to the empty result
        }

        if (result == null) {
            // Callers can read the result without a null check; an empty Bundle means no answer.
            result = new Bundle();
        }

        return result;
    }

    public static void callProviderAsync(
            final Context context, final Uri uri, final String method, final String arg, final Bundle extras) {
        // The result is discarded, so this is only for calls whose side effect on the provider
        // matters.
        TaskExecutor.postConcurrent(new Runnable() {
            @Override
            public void run() {
                callProvider(context, uri, method, arg, extras);
            }
        });
    }
}
