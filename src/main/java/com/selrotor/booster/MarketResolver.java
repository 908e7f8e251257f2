package com.selrotor.booster;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The app store the app came from, and the way to open an app's page there.
 */
public class MarketResolver {

    /**
     * Package name of the installing store; "unknown" for an app installed another way.
     */
    public static String getMarket() {
        Context context = AppContext2.getContext();
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException ignored) {
            // not installed: treated as unknown
        }
        return TextUtils.isEmpty(installer) ? "unknown" : installer;
    }

    /**
     * Opens the store page of the package, or its web page when no store app is there.
     */
    public static void openMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
                // no browser either
            }
        }
    }
}
