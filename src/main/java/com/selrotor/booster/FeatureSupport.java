/*
 * Static helpers for the safe box feature. They cover flags kept in the "optimizer_safe_box"
 * inter-process preference store (visited, locked, share dialog, unhide dialog), a storage check
 * that gates the feature, small file copy, read and name utilities, and a confirm dialog shown
 * through the activity's showDialogSafely. Each flag accessor opens the store afresh with
 * InterProcessPreferences.create on the application context, so callers share no in-memory state.
 * markVisited also signals the "safe_box" provider path, which ScreenOnMonitor observes.
 */
package com.selrotor.booster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FeatureSupport {

    /**
     * Only ever sets the share-dialog flag to true; nothing here sets it back to false.
     */
    public static void enableShareDialog() {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_box").putBoolean("PREF_KEY_SAFE_BOX_SHARE_DIALOG_AVAILABILITY", true);
    }


    /**
     * Checks whether the safe box has been locked
     *
     * @return true if the safe box has been locked
     */
    public static boolean hasLockedSafeBox() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_box").getBoolean("PREF_KEY_HAVE_LOCKED_SAFE_BOX_VALUE", false);
    }

    /**
     * Checks whether the user has visited the Safe Box module
     *
     * @return true if the Safe Box module is visited
     */
    public static boolean hasVisitedSafeBox() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_box").getBoolean("PREF_KEY_HAVE_VISITED_SAFE_BOX_MODULE", false);
    }

    /**
     * Marks the Safe Box module as visited
     *
     * @param context any Context to notify change
     */
    public static void markVisited(Context context) {
        // The flag is written before the notify, so an observer that reacts and re-reads
        // hasVisitedSafeBox already sees true. The context argument only supplies the content
        // resolver, while the write always goes through the application context.
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_box").putBoolean("PREF_KEY_HAVE_VISITED_SAFE_BOX_MODULE", true);
        // Passing null as the originating observer excludes no one, so ScreenOnMonitor's observer
        // of the same "safe_box" path is called back.
        context.getContentResolver().notifyChange(InterstitialAdProxyProvider.buildPathUri("safe_box"), null);
    }

    static boolean isExternalStorageMounted() {
        String extStorageState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED passes; a read-only mount (MEDIA_MOUNTED_READ_ONLY) or removed
        // storage returns false.
        return extStorageState.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * The safe box keeps the hidden files on the shared storage, so it is offered only while that
     * storage is writable.
     */
    public static boolean isSafeBoxSupported() {
        return isExternalStorageMounted();
    }

    /**
     * Creates or truncates the target and copies in 1024-byte chunks until read returns a count of
     * zero or less.
     */
    static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        byte[] bytes = new byte[1024];
        int len;
        while ((len = in.read(bytes)) > 0) {
            out.write(bytes, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Reads the whole file into one string through an InputStreamReader with the platform default
     * charset, appending up to 1024 chars at a time until read returns -1.
     */
    static String readFileText(String filePath) throws IOException {
        InputStream in = new FileInputStream(filePath);
        InputStreamReader isr = new InputStreamReader(in);
        StringBuilder sb = new StringBuilder();
        char[] buff = new char[1024];
        int length = 0;
        while ((length = isr.read(buff)) != -1) {
            sb.append(buff, 0, length);
        }
        isr.close();
        in.close();
        return sb.toString();
    }

    /**
     * Returns the text after the last '/'. For example, "/sdcard/Pictures/a.jpg" splits into ["",
     * "sdcard", "Pictures", "a.jpg"] and yields "a.jpg"; a path with no slash comes back whole.
     * split drops trailing empty parts, so "dir/sub/" yields "sub".
     */
    static String getFileName(String filePath) {
        String[] array = filePath.split("/");
        String fileName = array[array.length - 1];
        return fileName;
    }


    /**
     * Defaults to false, so the first unhide in SafeBoxFolderActivity asks for confirmation.
     */
    static boolean hasShownUnhideDialog() {
        return InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_box").getBoolean("PREF_KEY_HAVE_SHOWED_USER_ACTION_UNHIDE_DIALOG", false);
    }

    static void setShownUnhideDialog(boolean value) {
        InterProcessPreferences.create(AppContext2.getContext(), "optimizer_safe_box").putBoolean("PREF_KEY_HAVE_SHOWED_USER_ACTION_UNHIDE_DIALOG", value);
    }

    /**
     * A type of "USER_DELETE" picks message R.string.a6w; any other value, null included, picks
     * R.string.a6x.
     */
    static void showConfirmDialog(final BoosterBaseActivity activity, String type, final Runnable positiveCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(TextUtils.equals(type, "USER_DELETE") ? R.string.a6w : R.string.a6x);
        builder.setPositiveButton(R.string.ye, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // positiveCallback runs from this R.string.a0h button, after the dialog is dismissed; the
        // R.string.ye button above only dismisses.
        builder.setNegativeButton(R.string.a0h, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (positiveCallback != null) {
                    positiveCallback.run();
                }
            }
        });

        activity.showDialogSafely(builder.create());
    }
}
