// Stand-in for the Criteo SDK's entry point as the app calls it (CriteoSdk.init): SDK setup. The
// blank banners need no shared state, so there is nothing to set up and nothing is fetched.
package com.criteo;

import android.app.Application;

/**
 * Criteo SDK setup.
 */
public class CriteoSdk {
    private CriteoSdk() {
    }

    public static void init(Application application) {
    }
}
