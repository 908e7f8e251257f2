// Stand-in for Google Play services' Scope (com.google.android.gms.common.api).
package com.google.android.gms.common.api;

/**
 * One OAuth 2.0 scope, named by its URI.
 */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }
}
