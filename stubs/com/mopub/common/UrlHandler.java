// Stand-in for the MoPub SDK's UrlHandler: opens a clicked ad URL. "about:" URLs are ignored when
// asked; anything else opens in a browser app, since the stand-in has no in-app browser.
package com.mopub.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * Opens URLs with the actions it was built with.
 */
public class UrlHandler {
    private final EnumSet<UrlAction> supportedActions;

    private UrlHandler(EnumSet<UrlAction> supportedActions) {
        this.supportedActions = supportedActions;
    }

    public void handleUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (url.startsWith("about:") && supportedActions.contains(UrlAction.IGNORE_ABOUT_SCHEME)) {
            return;
        }
        if (!supportedActions.contains(UrlAction.OPEN_NATIVE_BROWSER)
                && !supportedActions.contains(UrlAction.OPEN_IN_APP_BROWSER)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open it; the click is dropped, as the SDK does for unhandled URLs.
        }
    }

    /** Collects the allowed actions. */
    public static class Builder {
        private final EnumSet<UrlAction> supportedActions = EnumSet.noneOf(UrlAction.class);

        public Builder withSupportedUrlActions(UrlAction... actions) {
            supportedActions.addAll(Arrays.asList(actions));
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(EnumSet.copyOf(supportedActions));
        }
    }
}
