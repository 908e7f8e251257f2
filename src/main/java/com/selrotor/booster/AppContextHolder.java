package com.selrotor.booster;

import android.content.Context;

/**
 * Static access to the application context for code that cannot reach the Application object,
 * such as providers, services and views in any process.
 */
public class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return AppContext2.getContext();
    }

    public static Context getAppContext() {
        return AppContext2.getAppContext();
    }
}
