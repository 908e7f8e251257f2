package com.selrotor.booster;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric as the app's host: OptimizerApplication running as one of the app's processes (the
 * main one here, :work in Work), with the other process's content providers installed first, as
 * a device starts that process when one of them is asked. Robolectric has one process and
 * installs only the providers of the process it runs.
 */
public class HostApplication extends OptimizerApplication {

    /** The app's :work process. */
    public static class Work extends HostApplication {
        @Override
        protected String processSuffix() {
            return ":work";
        }
    }

    protected String processSuffix() {
        return "";
    }

    @Override
    protected void attachBaseContext(Context base) {
        ShadowApplication.setProcessName(base.getPackageName() + processSuffix());
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Robolectric runs the main looper itself: the crash guard's nested Looper.loop() on the
        // main thread would block it for good, so the guard counts as installed.
        ReflectionHelpers.setStaticField(CrashGuard.class, "mainLooperGuarded", true);
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                String process = info.processName == null ? getPackageName() : info.processName;
                if (!process.equals(getPackageName() + processSuffix())) {
                    Robolectric.setupContentProvider(
                            Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
