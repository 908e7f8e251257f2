package com.selrotor.booster;

/**
 * A content the app-back-to-launcher placement may show when the user leaves an app for the home
 * screen. The check receives the package of the app just left. The content classes use several
 * names for the check and the show; whichever one a class overrides is used.
 */
public interface PlacementContent {

    /** Hears whether the content has something to show. */
    interface ContentCallback {
        void onResult(boolean isValid);
    }

    String getContentKey();

    default void checkContent(String packageName, ContentCallback callback) {
        checkValid(packageName, callback);
    }

    default void checkValid(String packageName, ContentCallback callback) {
        checkLaunch(packageName, callback);
    }

    default void checkLaunch(String packageName, ContentCallback callback) {
        callback.onResult(false);
    }

    default void onAppBackToLauncher() {
        actForAppBackToLauncher();
    }

    default void actForAppBackToLauncher() {
        launch();
    }

    default void launch() {
    }
}
