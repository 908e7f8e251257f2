package com.selrotor.booster;

import android.net.Uri;

/**
 * Content URIs of the device library's providers, whose authority is the app's package followed
 * by the provider's class name (as the manifest declares them).
 */
public class ProviderUriBuilder {

    public static Uri build(Class<?> providerClass) {
        return Uri.parse("content://" + AppContextHolder.getContext().getPackageName() + "." + providerClass.getName());
    }

    public static Uri build(Class<?> providerClass, String path) {
        return Uri.withAppendedPath(build(providerClass), path);
    }
}
