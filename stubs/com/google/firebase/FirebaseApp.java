// Stand-in for Firebase's FirebaseApp (com.google.firebase), which Google serves only from its
// own repository. Nothing is sent anywhere.
package com.google.firebase;

import android.content.Context;

/**
 * The default Firebase app: initialising it only remembers the application context.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Creates the default app once; later calls return the same one, as the real SDK does. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return defaultApp;
    }
}
