/*
 * Stores session key-value data in a memory store, or on x86 devices in a named store whose name
 * starts with a counter. The counter is kept in the default store under
 * "framework_session_temporary". cleanStaleFiles raises the counter and, on a background thread,
 * deletes older counter-named files from the mmkv folder. On x86, the constructor also calls the
 * session provider's "create" method. Each getter and setter checks the architecture and rereads
 * the counter, so values written before the counter changed stay under the old store's name.
 */
package com.selrotor.booster;

import android.content.Context;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.Map;

import net.vallara.uniform.session.SessionProvider;

public class SessionStore {

    SessionStore(Context context) {
        if (DeviceArchDetector.isX86()) {
            Uri sessionUri = SessionProvider.getContentUri(context);
            if (sessionUri != null) {
                ProviderCaller2.callProvider(context, sessionUri, "create", null, null);
            }
        }
    }

    public static void cleanStaleFiles(final Context context) {
        if (DeviceArchDetector.isX86()) {
            // The counter is read before it is raised. For example, 5 becomes 6, and the thread
            // deletes files whose prefix is 3 or less, keeping 4, 5 and 6.
            final int count = HyperStore.openDefaultStore().getInt("framework_session_temporary", 0);
            HyperStore.openDefaultStore().putInt("framework_session_temporary", count + 1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String path = context.getFilesDir() + File.separator + "mmkv";
                        File folder = new File(path);
                        String[] list = folder.list();
                        // File.list returns null when the folder is missing or cannot be read, and
                        // then nothing is deleted.
                        if (list == null) {
                            return;
                        }
                        int threshold = count - 2;
                        for (String fileName : list) {
                            if (fileName.contains("_framework_session_temporary")) {
                                int index = fileName.indexOf("_framework_session_temporary");
                                if (index >= 0) {
                                    try {
                                        // The text before the marker must be the counter; a
                                        // non-numeric prefix is logged and that file is kept.
                                        int fileCount = Integer.parseInt(fileName.substring(0, index));
                                        if (fileCount <= threshold) {
                                            new File(path, fileName).delete();
                                        }
                                    } catch (NumberFormatException cfe) {
                                        ThrowableExtension.printStackTrace(cfe);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }).start();
        }
    }

    private HyperMemoryStore defaultStore() {
        return HyperStore.openMemoryStore();
    }

    /**
     * 返回以当前 counter 命名的 store（x86 下使用）
     */
    private HyperNamedStore sessionStore() {
        // The counter is read on every call, so once cleanStaleFiles has raised it, reads and
        // writes go to the new generation's store.
        int sessionCount = HyperStore.openDefaultStore().getInt("framework_session_temporary", 0);
        return HyperStore.openNamedStore(sessionCount + "_framework_session_temporary");
    }

    void putLong(String key, long value) {
        if (DeviceArchDetector.isX86()) {
            sessionStore().putLong(key, value);
        } else {
            defaultStore().putLong(key, value);
        }
    }

    long getLong(String key, long defaultValue) {
        return DeviceArchDetector.isX86() ? sessionStore().getLong(key, defaultValue) : defaultStore().getLong(key, defaultValue);
    }

    void putInt(String key, int value) {
        if (DeviceArchDetector.isX86()) {
            sessionStore().putInt(key, value);
        } else {
            defaultStore().putInt(key, value);
        }
    }

    int getInt(String key, int defaultValue) {
        return DeviceArchDetector.isX86() ? sessionStore().getInt(key, defaultValue) : defaultStore().getInt(key, defaultValue);
    }

    void putBoolean(String key, boolean value) {
        if (DeviceArchDetector.isX86()) {
            sessionStore().putBoolean(key, value);
        } else {
            defaultStore().putBoolean(key, value);
        }
    }

    boolean getBoolean(String key, boolean defaultValue) {
        return DeviceArchDetector.isX86() ? sessionStore().getBoolean(key, defaultValue) : defaultStore().getBoolean(key, defaultValue);
    }

    void putStringMap(String key, Map<String, String> value) {
        if (DeviceArchDetector.isX86()) {
            sessionStore().putMap(key, value);
        } else {
            defaultStore().putMap(key, value);
        }
    }

    Map<String, String> getStringMap(String key) {
        return DeviceArchDetector.isX86() ? sessionStore().getMap(key) : defaultStore().getMap(key);
    }
}
