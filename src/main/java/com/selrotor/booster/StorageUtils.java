/*
 * Reports storage sizes and screen dimensions. The external figures add the primary external
 * storage directory's space to the matching internal figure, and return 0 when that storage is not
 * in the "mounted" state. The internal figures run StatFs on the path that getVolumePath returns
 * when asked for a volume whose removable flag is true. They use block arithmetic below API 18 and
 * the byte getters from API 18 on. Each size method catches any Exception, prints it and returns
 * 0.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageUtils {
    public static long getExternalTotalSpace() {
        try {
            File externalDir = null;
            String state = Environment.getExternalStorageState();
            // Only the exact "mounted" state counts; read-only mounts and every other state fall
            // through to the 0 return.
            if (state.equals("mounted")) {
                externalDir = Environment.getExternalStorageDirectory();
            }
            if (externalDir != null) {
                // Sum of both figures: 64 GB here plus 32 GB from getInternalTotalSpace gives 96
                // GB, and an internal lookup that fails adds 0.
                return externalDir.getTotalSpace() + getInternalTotalSpace();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    public static long getExternalUsableSpace() {
        try {
            File externalDir = null;
            String state = Environment.getExternalStorageState();
            if (state.equals("mounted")) {
                externalDir = Environment.getExternalStorageDirectory();
            }
            if (externalDir != null) {
                return externalDir.getUsableSpace() + getInternalUsableSpace();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return 0;
    }

    public static long getInternalTotalSpace() {
        long internalTotalSize = 0;
        try {
            StatFs statfs = new StatFs(getVolumePath(AppContextHolder.getContext(), true));
            if (Build.VERSION.SDK_INT < 18) {
                // Below API 18, the int block count and block size are widened to long before they
                // are multiplied, so large volumes do not overflow int.
                internalTotalSize = ((long) statfs.getBlockCount()) * ((long) statfs.getBlockSize());
            } else {
                internalTotalSize = statfs.getTotalBytes();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return internalTotalSize;
    }

    public static long getInternalUsableSpace() {
        long internalFreeSize = 0;
        try {
            StatFs statfs = new StatFs(getVolumePath(AppContextHolder.getContext(), true));
            if (Build.VERSION.SDK_INT < 18) {
                internalFreeSize = ((long) statfs.getAvailableBlocks()) * ((long) statfs.getBlockSize());
            } else {
                internalFreeSize = statfs.getAvailableBytes();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return internalFreeSize;
    }

    // Returns the path of the first storage volume whose removable flag matches, via hidden APIs.
    public static String getVolumePath(Context context, boolean is_removable) {
        String path = null;
        StorageManager storage_manager = (StorageManager) context.getSystemService("storage");
        // Only the four reflective exceptions below are caught; other unchecked exceptions, such
        // as a ClassCastException from a cast, propagate to the caller.
        try {
            Class<?> storage_volume_class = Class.forName("android.os.storage.StorageVolume");
            // getVolumeList and the StorageVolume getters are looked up by name, and a missing one
            // throws NoSuchMethodException, which leaves the result null.
            Method get_volume_list = storage_manager.getClass().getMethod("getVolumeList", new Class[0]);
            Method get_path = storage_volume_class.getMethod("getPath", new Class[0]);
            Method is_removable_method = storage_volume_class.getMethod("isRemovable", new Class[0]);
            Object result = get_volume_list.invoke(storage_manager, new Object[0]);
            // The volume list is read through java.lang.reflect.Array because its element type is
            // only known reflectively.
            int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storage_volume = Array.get(result, i);
                String str = (String) get_path.invoke(storage_volume, new Object[0]);
                boolean removable = ((Boolean) is_removable_method.invoke(storage_volume, new Object[0])).booleanValue();
                // The first volume in list order wins; when none match, path stays null.
                if (is_removable == removable) {
                    path = str;
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            ThrowableExtension.printStackTrace(ex);
        } catch (InvocationTargetException ex2) {
            ThrowableExtension.printStackTrace(ex2);
        } catch (NoSuchMethodException ex3) {
            ThrowableExtension.printStackTrace(ex3);
        } catch (IllegalAccessException ex4) {
            ThrowableExtension.printStackTrace(ex4);
        }
        return path;
    }

    public static int getScreenWidth() {
        // Unlike ResourceUtils.getScreenWidth, this reads the default display's metrics through
        // WindowManager on every call.
        WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
