/*
 * Cross-process front end for the TopAppManager singleton. The static helpers can run in any
 * process: each packs its arguments into a Bundle and invokes ContentProvider.call on the
 * authority AuthorityResolver gives for this class. call then runs in the hosting process, unpacks
 * them and forwards to TopAppManager to read the foreground package, add or remove a monitoring
 * target keyed by a session string, or register a remote listener passed as a Binder.
 * TopAppManager is first obtained once UsageTracker reports a session start, not when the provider
 * is created.
 */
package com.tormerio.device.monitor.topapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.selrotor.booster.ProviderClient;
import com.selrotor.booster.AuthorityResolver;
import com.selrotor.booster.TopAppListener;
import com.selrotor.booster.TopAppManager;
import com.selrotor.booster.BinderBundles;
import com.selrotor.booster.UsageListener;
import com.selrotor.booster.UsageTracker;
import com.selrotor.booster.SessionEvent;
import com.selrotor.booster.Logger3;

public class TopAppProvider extends ContentProvider {

    private static final String GET_TOP_APP = "GET_TOP_APP";
    private static final String START_MONITOR = "START_MONITOR";
    private static final String STOP_MONITOR = "STOP_MONITOR";

    private static final String REGISTER_LISTENER = "REGISTER_LISTENER";
    private static final String UNREGISTER_LISTENER = "UNREGISTER_LISTENER";

    private static final String EXTRA_FREQUENCY = "EXTRA_FREQUENCY";
    private static final String EXTRA_UNIQUE_STRING = "EXTRA_UNIQUE_STRING";

    private static final String EXTRA_KEY_BINDER = "EXTRA_KEY_BINDER";
    private static final String EXTRA_TOP_APP_PACKAGE_NAME = "EXTRA_TOP_APP_PACKAGE_NAME";

    /**
     * Returns an empty string when the call yields no Bundle at all; otherwise it returns the
     * value under the package-name key, which can still be null if the manager reported none.
     */
    public static String getTopApp() {
        Bundle extra = ProviderClient.call(AuthorityResolver.getAuthority(TopAppProvider.class), GET_TOP_APP, null, null);
        if (extra == null) {
            return "";
        } else {
            return extra.getString(EXTRA_TOP_APP_PACKAGE_NAME);
        }
    }

    /**
     * stopMonitor has to be given the same session string to remove the target this call adds.
     */
    public static void startMonitor(long frequency, String sessionString) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_FREQUENCY, frequency);
        extras.putString(EXTRA_UNIQUE_STRING, sessionString);
        ProviderClient.call(AuthorityResolver.getAuthority(TopAppProvider.class), START_MONITOR, null, extras);
    }

    public static void stopMonitor(String sessionKey) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_UNIQUE_STRING, sessionKey);
        ProviderClient.call(AuthorityResolver.getAuthority(TopAppProvider.class), STOP_MONITOR, null, extras);
    }

    /**
     * The listener travels as its Binder so the hosting process can rebuild it with
     * TopAppListenerStub.asInterface and call back across processes; unregisterRemoteListener
     * sends the same listener's Binder for the manager to look up.
     */
    public static void registerRemoteListener(TopAppListener listener) {
        Logger3.log("TopAppLog.TopAppProvider", "TopAppProvider registerRemoteListener()");
        Bundle extras = new Bundle();
        BinderBundles.putBinder(extras, EXTRA_KEY_BINDER, listener.asBinder());
        ProviderClient.call(AuthorityResolver.getAuthority(TopAppProvider.class), REGISTER_LISTENER, null, extras);
    }

    public static void unregisterRemoteListener(TopAppListener listener) {
        Logger3.log("TopAppLog.TopAppProvider", "TopAppProvider unregisterRemoteListener()");
        Bundle extras = new Bundle();
        BinderBundles.putBinder(extras, EXTRA_KEY_BINDER, listener.asBinder());
        ProviderClient.call(AuthorityResolver.getAuthority(TopAppProvider.class), UNREGISTER_LISTENER, null, extras);
    }

    @Override
    public boolean onCreate() {
        // The listener removes itself after the first session start, so TopAppManager.getInstance
        // runs only once from here and the manager is not touched until a usage session begins;
        // onSessionEnd is ignored.
        UsageTracker.getInstance().addListener(new UsageListener() {
            @Override
            public void onSessionStart(SessionEvent e) {
                TopAppManager.getInstance();
                UsageTracker.getInstance().removeListener(this);
            }

            @Override
            public void onSessionEnd(SessionEvent e) {

            }
        });
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();

        // Every case except GET_TOP_APP reads extras without a null check, so those requests must
        // carry a Bundle; unknown methods return an empty Bundle.
        switch (method) {
            case GET_TOP_APP:
                bundle.putString(EXTRA_TOP_APP_PACKAGE_NAME, TopAppManager.getInstance().getTopPackageName());
                break;
            case START_MONITOR:
                long frequency = extras.getLong(EXTRA_FREQUENCY);
                String sessionKey2 = extras.getString(EXTRA_UNIQUE_STRING);
                TopAppManager.getInstance().addMonitorTarget(frequency, sessionKey2);
                break;
            case STOP_MONITOR:
                String sessionKey = extras.getString(EXTRA_UNIQUE_STRING);
                TopAppManager.getInstance().removeMonitorTarget(sessionKey);
                break;
            case REGISTER_LISTENER: {
                // asInterface turns the incoming Binder back into a TopAppListener, a proxy when
                // it came from another process.
                TopAppListener listener = TopAppListener.TopAppListenerStub.asInterface(BinderBundles.getBinder(extras, EXTRA_KEY_BINDER));
                TopAppManager.getInstance().registerRemoteListener(listener);
                break;
            }

            case UNREGISTER_LISTENER: {
                TopAppListener listener = TopAppListener.TopAppListenerStub.asInterface(BinderBundles.getBinder(extras, EXTRA_KEY_BINDER));
                TopAppManager.getInstance().unregisterRemoteListener(listener);
                break;
            }
        }
        return bundle;
    }
}
