package com.selrotor.booster;

/**
 * The authority under which the manifest declares one of the app's own providers: the app's
 * package, a dot and the provider's class name.
 */
public class AuthorityResolver {

    public static String getAuthority(Class<?> providerClass) {
        return AppContext2.getContext().getPackageName() + "." + providerClass.getName();
    }
}
