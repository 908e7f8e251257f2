/*
 * Reads and writes key-value preferences either in a local SharedPreferences file or, through a
 * content provider, in a file shared across processes. Each plain method (contains, getInt,
 * putString and the rest) picks the route: the file named after the package plus "_preferences"
 * goes to the matching InterProcess method, and any other file goes to a private local helper.
 * InterProcess methods pack the file name, key and value or default into a Bundle and send it with
 * a named method through ProviderCaller. Reads fall back to the caller's default when no bundle
 * comes back. In debug mode, assertConsistent makes each file name keep the route it was first
 * used with.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import net.vallara.land.preference.PreferenceProvider;

public class InterProcessPreferences {
    private static final String TAG = "HSPreferenceHelper";

    /**
     * Application context used for every provider call made by this instance.
     */
    private Context context;
    /**
     * Static switch shared by all instances; when false, every method, including the InterProcess
     * ones, uses the local file and records nothing.
     */
    private static boolean crossProcessEnabled = true;

    /**
     * Debug-only record of whether each file name was first used locally (false) or across
     * processes (true).
     */
    private static Map<String, Boolean> accessRecords = new HashMap<>();

    private String fileName;
    private String packageName;
    /**
     * Opened in the constructor for every file, including the provider-backed one, so the local
     * fallbacks always have a target.
     */
    private SharedPreferences sharedPreferences;

    @SuppressWarnings({"unused"})
    public static InterProcessPreferences create(Context context, String fileName) {
        return new InterProcessPreferences(context, fileName);
    }

    /**
     * Watches one key of a shared file through the provider, using the context from
     * AppContextHolder rather than any instance's context.
     */
    public static void registerObserver(ContentObserver contentObserver, String fileName, String key) {
        PreferenceProvider.registerKeyObserver(AppContextHolder.getInstance().getContext(), contentObserver, fileName, key);
    }

    public static void unregisterObserver(ContentObserver contentObserver) {
        PreferenceProvider.unregisterObserver(AppContextHolder.getInstance().getContext(), contentObserver);
    }


    /**
     * Only acts while Logger3 reports debugging. The first call for a file name stores its mode; a
     * later call with the other mode throws RuntimeException carrying msg. For example, putString
     * on file "settings" records false, after which putStringInterProcess on "settings" throws
     * "should use putString() instead".
     */
    private static void assertConsistent(String fileName, boolean isInterProcess, String msg) {
        if (Logger3.isDebugging()) {
            Boolean record = accessRecords.get(fileName);
            if (record == null) {
                accessRecords.put(fileName, isInterProcess);
            } else {
                // The stored Boolean is unboxed here, so this compares values, not object
                // identity.
                if (record != isInterProcess) {
                    throw new RuntimeException(msg);
                }
            }
        }
    }

    /**
     * packageName feeds the routing test in every public method; MODE_PRIVATE keeps the local file
     * readable only by this app.
     */
    private InterProcessPreferences(Context context, String name) {
        fileName = name;
        packageName = context.getPackageName();
        this.context = context.getApplicationContext();
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /* Contains */
    @SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted"})
    public boolean contains(String key) {
        // Routing rule shared by all plain methods: with package "com.example.app", only file
        // "com.example.app_preferences" goes to the provider; any other name is handled locally
        // and, while the switch is on, recorded as local.
        if (crossProcessEnabled && fileName.equals(packageName + "_preferences")) {
            return containsInterProcess(key);
        } else {
            if (crossProcessEnabled) {
                assertConsistent(fileName, false, "should use containsInterProcess() instead");
            }
            return containsLocal(key);
        }
    }

    /**
     * Reads this process's SharedPreferences for the file, without going through the provider.
     */
    private boolean containsLocal(String key) {
        return sharedPreferences.contains(key);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public boolean containsInterProcess(String key) {
        // With the switch off, the provider is bypassed and no mode is recorded.
        if (!crossProcessEnabled) {
            return containsLocal(key);
        }
        assertConsistent(fileName, true, "should use contains() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", fileName);
        extras.putString("EXTRA_KEY", key);
        // Blocks for up to three attempts, with 3 ms pauses, while the provider keeps returning
        // null.
        Bundle bundle = ProviderCaller.callWithRetry(context,
                PreferenceProvider.getContentUri(context),
                "METHOD_CONTAINS",
                null,
                extras);
        // The answer is read as a boolean under the key name itself, not under EXTRA_VALUE as in
        // the getters; no bundle after the retries means false.
        if (bundle != null) {
            return bundle.getBoolean(key);
        }
        return false;
    }


    /* Remove */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public void remove(String key) {
        if (crossProcessEnabled && fileName.equals(packageName + "_preferences")) {
            removeInterProcess(key);
        } else {
            if (crossProcessEnabled) {
                assertConsistent(fileName, false, "should use removeInterProcess() instead");
            }
            removeLocal(key);
        }
    }

    private void removeLocal(String key) {
        // apply() updates memory at once and writes to disk in the background.
        sharedPreferences.edit().remove(key).apply();
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public void removeInterProcess(String key) {
        if (!crossProcessEnabled) {
            removeLocal(key);
            return;
        }
        // Checks the mode before building the request, so a debug-mode mismatch throws without
        // touching the provider.
        assertConsistent(fileName, true, "should use remove() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", fileName);
        extras.putString("EXTRA_KEY", key);
        // The returned bundle is ignored, so a remove that fails after the retries is not
        // reported.
        ProviderCaller.callWithRetry(context,
                PreferenceProvider.getContentUri(context),
                "METHOD_REMOVE",
                null,
                extras);
    }


    /* Get Value*/
    @SuppressWarnings({"unused", "WeakerAccess"})
    public int getInt(String key, int defValue) {
        if (crossProcessEnabled && fileName.equals(packageName + "_preferences")) {
            return getIntInterProcess(key, defValue);
        } else {
            if (crossProcessEnabled) {
                assertConsistent(fileName, false, "should use getIntInterProcess() instead");
            }
            return getIntLocal(key, defValue);
        }
    }

    private int getIntLocal(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public int getIntInterProcess(String key, int defValue) {
        if (!crossProcessEnabled) {
            return getIntLocal(key, defValue);
        }
        // Logs calls made on the main thread, where the cross-process call blocks until the
        // provider replies or the retries run out.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger3.d(TAG, "getIntInterProcess FileName = " + fileName + " : Key =  " + key);
        }
        assertConsistent(fileName, true, "should use getInt() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", fileName);
        extras.putString("EXTRA_KEY", key);
        // The default travels with the request so the provider side can apply it; the same default
        // is used again locally if no bundle returns.
        extras.putInt("EXTRA_DEFAULT_VALUE", defValue);
        Bundle bundle = ProviderCaller.callWithRetry(context,
                PreferenceProvider.getContentUri(context),
                "METHOD_GET_INT",
                null,
                extras);
        if (bundle != null) {
            // A bundle lacking EXTRA_VALUE also yields defValue.
            return bundle.getInt("EXTRA_VALUE", defValue);
        }
        return defValue;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public String getString(String key, String defValue) {
        // Same routing as getInt; only the package-named file reaches the provider.
        if (crossProcessEnabled && fileName.equals(packageName + "_preferences")) {
            return getStringInterProcess(key, defValue);
        } else {
            if (crossProcessEnabled) {
                assertConsistent(fileName, false, "should use getStringInterProcess() instead");
            }
            return getStringLocal(key, defValue);
        }
    }

    private String getStringLocal(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public String getStringInterProcess(String key, String defValue) {
        // With the switch off, the local value or defValue is returned and nothing is logged or
        // recorded.
        if (!crossProcessEnabled) {
            return getStringLocal(key, defValue);
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger3.d(TAG, "getStringInterProcess FileName = " + fileName + " : Key =  " + key);
        }
        assertConsistent(fileName, true, "should use getString() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putString("EXTRA_DEFAULT_VALUE", defValue);
        Bundle bundle = ProviderCaller.callWithRetry(context,
                PreferenceProvider.getContentUri(context),
                "METHOD_GET_STRING",
                null,
                extras);
        if (bundle != null) {
            // Bundle.getString with a default returns defValue when the value is missing or null.
            return bundle.getString("EXTRA_VALUE", defValue);
        }
        return defValue;

    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public long getLong(String key, long defValue) {
        if (crossProcessEnabled && fileName.equals(packageName + "_preferences")) {
            return getLongInterProcess(key, defValue);
        } else {
            if (crossProcessEnabled) {
                assertConsistent(fileName, false, "should use getLongInterProcess() instead");
            }
            return getLongLocal(key, defValue);
        }
    }


    private long getLongLocal(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public long getLongInterProcess(String key, long defValue) {
        if (!crossProcessEnabled) {
            return getLongLocal(key, defValue);
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger3.d(TAG, "getLongInterProcess FileName = " + fileName + " : Key =  " + key);
        }
        assertConsistent(fileName, true, "should use getLong() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putLong("EXTRA_DEFAULT_VALUE", defValue);
        // Same request shape as getIntInterProcess, with a long default under EXTRA_DEFAULT_VALUE.
        Bundle bundle = ProviderCaller.callWithRetry(context,
                PreferenceProvider.getContentUri(context),
                "METHOD_GET_LONG",
                null,
                extras);
        if (bundle != null) {
            return bundle.getLong("EXTRA_VALUE", defValue);
        }
        return defValue;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public boolean getBoolean(String key, boolean defValue) {
        // Same routing as the other getters; other files are read from the local copy.
        if (crossProcessEnabled && fileName.equals(packageName + "_preferences")) {
            return getBooleanInterProcess(key, defValue);
        } else {
            if (crossProcessEnabled) {
                assertConsistent(fileName, false, "should use getBooleanInterProcess() instead");
            }
            return getBooleanLocal(key, defValue);
        }
    }

    private boolean getBooleanLocal(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public boolean getBooleanInterProcess(String key, boolean defValue) {
        if (!crossProcessEnabled) {
            return getBooleanLocal(key, defValue);
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger3.d(TAG, "getBooleanInnerProcess FileName = " + fileName + " : Key =  " + key);
        }
        assertConsistent(fileName, true, "should use getBoolean() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putBoolean("EXTRA_DEFAULT_VALUE", defValue);
        Bundle bundle = ProviderCaller.callWithRetry(context,
                PreferenceProvider.getContentUri(context),
                "METHOD_GET_BOOLEAN",
                null,
                extras);
        // A missing bundle or value gives defValue, so a false default cannot be told apart from a
        // stored false.
        if (bundle != null) {
            return bundle.getBoolean("EXTRA_VALUE", defValue);
        }
        return defValue;
    }


    /**
     * Writes use the same routing as reads, so the package-named file is written only through the
     * provider while the switch is on.
     */
    public void putString(String key, String value) {
        if (crossProcessEnabled && fileName.equals(packageName + "_preferences")) {
            putStringInterProcess(key, value);
        } else {
            if (crossProcessEnabled) {
                assertConsistent(fileName, false, "should use putStringInterProcess() instead");
            }
            putStringLocal(key, value);
        }
    }

    private void putStringLocal(String key, String value) {
        // apply() queues the disk write; readers in this process see the new value immediately.
        sharedPreferences.edit().putString(key, value).apply();
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public void putStringInterProcess(String key, String value) {
        if (!crossProcessEnabled) {
            putStringLocal(key, value);
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger3.d(TAG, "putStringInterProcess FileName = " + fileName + " : Key =  " + key);
        }
        assertConsistent(fileName, true, "should use putString() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", fileName);
        extras.putString("EXTRA_KEY", key);
        // The value goes under EXTRA_VALUE, the same key the getters read replies from.
        extras.putString("EXTRA_VALUE", value);
        // The returned bundle is dropped, so a write lost after three attempts goes unreported.
        ProviderCaller.callWithRetry(context,
                PreferenceProvider.getContentUri(context),
                "METHOD_PUT_STRING",
                null,
                extras);
    }

    public void putInt(String key, int value) {
        // Example: putInt("count", 5) on "settings" stores 5 locally via apply(); on the
        // package-named file it becomes a METHOD_PUT_INT call carrying EXTRA_VALUE 5.
        if (crossProcessEnabled && fileName.equals(packageName + "_preferences")) {
            putIntInterProcess(key, value);
        } else {
            if (crossProcessEnabled) {
                assertConsistent(fileName, false, "should use putIntInterProcess() instead");
            }
            putIntLocal(key, value);
        }
    }

    private void putIntLocal(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void putIntInterProcess(String key, int value) {
        if (!crossProcessEnabled) {
            putIntLocal(key, value);
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger3.d(TAG, "putIntInterProcess FileName = " + fileName + " : Key =  " + key);
        }
        assertConsistent(fileName, true, "should use putInt() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putInt("EXTRA_VALUE", value);
        ProviderCaller.callWithRetry(context,
                PreferenceProvider.getContentUri(context),
                "METHOD_PUT_INT",
                null,
                extras);
    }

    public void putLong(String key, long value) {
        if (crossProcessEnabled && fileName.equals(packageName + "_preferences")) {
            putLongInterProcess(key, value);
        } else {
            if (crossProcessEnabled) {
                assertConsistent(fileName, false, "should use putLongInterProcess() instead");
            }
            putLongLocal(key, value);
        }
    }

    private void putLongLocal(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public void putLongInterProcess(String key, long value) {
        if (!crossProcessEnabled) {
            putLongLocal(key, value);
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger3.d(TAG, "putLongInterProcess FileName = " + fileName + " : Key =  " + key);
        }
        // Records this file as cross-process in debug mode before sending.
        assertConsistent(fileName, true, "should use putLong() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putLong("EXTRA_VALUE", value);
        ProviderCaller.callWithRetry(context,
                PreferenceProvider.getContentUri(context),
                "METHOD_PUT_LONG",
                null,
                extras);
    }

    public void putBoolean(String key, boolean value) {
        if (crossProcessEnabled && fileName.equals(packageName + "_preferences")) {
            putBooleanInterProcess(key, value);
        } else {
            if (crossProcessEnabled) {
                assertConsistent(fileName, false, "should use putBooleanInterProcess() instead");
            }
            putBooleanLocal(key, value);
        }
    }

    private void putBooleanLocal(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
    @SuppressWarnings({"unused", "WeakerAccess"})
    public void putBooleanInterProcess(String key, boolean value) {
        if (!crossProcessEnabled) {
            putBooleanLocal(key, value);
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Logger3.d(TAG, "putBooleanInterProcess FileName = " + fileName + " : Key =  " + key);
        }
        assertConsistent(fileName, true, "should use putBoolean() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putBoolean("EXTRA_VALUE", value);
        // Like the other writers, whether the provider stored the value is not checked.
        ProviderCaller.callWithRetry(context,
                PreferenceProvider.getContentUri(context),
                "METHOD_PUT_BOOLEAN",
                null,
                extras);
    }
}
