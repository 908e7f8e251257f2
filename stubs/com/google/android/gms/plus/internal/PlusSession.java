// Stand-in for Google+'s PlusSession (com.google.android.gms.plus.internal), which the first-commit
// client builder zzc had under its obfuscated name zzn: the identity a Google+ client works under.
package com.google.android.gms.plus.internal;

/**
 * The account, scopes and calling package of one Google+ client.
 */
public class PlusSession {
    private final String accountName;
    private final String[] requestedScopes;
    private final String[] visibleActions;
    private final String[] requiredFeatures;
    private final String packageNameForAuth;
    private final String callingPackageName;
    private final String applicationName;
    private final PlusCommonExtras extras;

    public PlusSession(String accountName, String[] requestedScopes, String[] visibleActions,
            String[] requiredFeatures, String packageNameForAuth, String callingPackageName,
            String applicationName, PlusCommonExtras extras) {
        this.accountName = accountName;
        this.requestedScopes = requestedScopes;
        this.visibleActions = visibleActions;
        this.requiredFeatures = requiredFeatures;
        this.packageNameForAuth = packageNameForAuth;
        this.callingPackageName = callingPackageName;
        this.applicationName = applicationName;
        this.extras = extras;
    }
}
