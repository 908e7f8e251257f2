// Stand-in for the MoPub SDK's UrlAction: the kinds of URL a UrlHandler may act on.
package com.mopub.common;

/**
 * URL handling actions the code allows.
 */
public enum UrlAction {
    IGNORE_ABOUT_SCHEME, OPEN_NATIVE_BROWSER, OPEN_IN_APP_BROWSER, HANDLE_SHARE_TWEET,
    FOLLOW_DEEP_LINK_WITH_FALLBACK, FOLLOW_DEEP_LINK
}
