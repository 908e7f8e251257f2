// Stand-in for Google Play services' ScopeUtil (com.google.android.gms.common.util).
package com.google.android.gms.common.util;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * Scope conversions.
 */
public final class ScopeUtil {
    private ScopeUtil() {
    }

    /** The scopes' URIs, in the set's iteration order. */
    public static String[] toScopeString(Set<Scope> scopes) {
        String[] uris = new String[scopes.size()];
        int i = 0;
        for (Scope scope : scopes) {
            uris[i++] = scope.getScopeUri();
        }
        return uris;
    }
}
