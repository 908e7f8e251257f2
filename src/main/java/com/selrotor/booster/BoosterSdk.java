package com.selrotor.booster;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application for the game-center pages and the user's privacy consent; the consent is
 * handed on to the autopilot, which only sends data after it.
 */
public class BoosterSdk {
    private static final BoosterSdk INSTANCE = new BoosterSdk();

    private Application application;

    private BoosterSdk() {
    }

    public static BoosterSdk getInstance() {
        return INSTANCE;
    }

    public void init(Application app, SdkInitCallback callback) {
        if (app == null) {
            if (callback != null) {
                callback.onFailure(1, "application is null");
            }
            return;
        }
        application = app;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public Context getContext() {
        return application != null ? application : AppContext2.getContext();
    }

    public void setPrivacyAccepted(boolean accepted) {
        AutopilotBridge.setGdprConsent(getContext(), accepted);
    }
}
