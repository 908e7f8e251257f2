package net.vallara.autopilot.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.selrotor.booster.AutopilotConfig;
import com.selrotor.booster.BoostModule;
import com.selrotor.booster.ContextHolder;
import com.selrotor.booster.ModuleRegistry;
import com.selrotor.booster.RemoteConfigManager;
import com.selrotor.booster.ResourceManager;
import com.selrotor.booster.SessionManager;

/**
 * The autopilot runs behind this provider, in the main process: remote config and topics,
 * sessions, events and resources. Every process talks to it through call(method, arg, extras);
 * each CALL_* method is answered by the module registered under that name in ModuleRegistry.
 */
public class AutopilotProvider extends ContentProvider {
    /** The bundled defaults of the autopilot config, in the app's assets. */
    private static final String DEFAULT_CONFIG_ASSET = "autopilot/current_config.json";

    private static boolean initialized;

    public static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".net.vallara.autopilot.AutopilotProvider");
    }

    public static Uri getContentUri(Context context) {
        return getUri(context);
    }

    public static Uri getProviderUri(Context context) {
        return getUri(context);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Done on the first call rather than in onCreate, which runs on the main thread while the
     * process starts.
     */
    private static synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        ContextHolder.setContext(context);
        SessionManager.getInstance().init(context);
        ResourceManager.getInstance().init(context);
        RemoteConfigManager.getInstance().initialize(context, DEFAULT_CONFIG_ASSET);
        AutopilotConfig.getInstance().init(context);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        initialize(context.getApplicationContext());
        Bundle result = null;
        if (!"CALL_INITIALIZE".equals(method)) {
            BoostModule module = ModuleRegistry.getModule(context, method);
            if (module != null && module.isEnabled()) {
                result = module.handleCall(extras);
            }
        }
        // Callers read keys from the answer without a null check.
        return result != null ? result : new Bundle();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
