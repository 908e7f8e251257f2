// Stand-in for Google Play services' ClientSettings (com.google.android.gms.common.internal):
// the account and scopes a client is built for.
package com.google.android.gms.common.internal;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/**
 * The account and the scopes requested for one API client.
 */
public final class ClientSettings {
    /** The placeholder account Play services uses when the client names none. */
    private static final Account DEFAULT_ACCOUNT = new Account("<<default account>>", "com.google");

    private final Account account;
    private final Set<Scope> allRequestedScopes;

    public ClientSettings(Account account, Set<Scope> allRequestedScopes) {
        this.account = account;
        this.allRequestedScopes = allRequestedScopes;
    }

    public Account getAccountOrDefault() {
        return account != null ? account : DEFAULT_ACCOUNT;
    }

    public Set<Scope> getAllRequestedScopes() {
        return allRequestedScopes;
    }
}
