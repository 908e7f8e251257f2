// Stand-in for Google+ in Google Play services (com.google.android.gms.plus.Plus), a retired
// sign-in API: only the options that the first-commit client builder (zzc) reads are here.
package com.google.android.gms.plus;

import java.util.HashSet;
import java.util.Set;

/**
 * The Google+ API.
 */
public final class Plus {
    private Plus() {
    }

    /**
     * Options for the Google+ client.
     */
    public static final class PlusOptions {
        /** The app activity types the client may write; the field keeps the name zzc reads. */
        final Set<String> YP = new HashSet<>();

        PlusOptions() {
        }
    }
}
