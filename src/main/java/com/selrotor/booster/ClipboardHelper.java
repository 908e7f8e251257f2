package com.selrotor.booster;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * The clipboard manager's access to the system clipboard: the clip on it now, clearing it once
 * the user deletes that clip, and the display form of a clip's time.
 */
public class ClipboardHelper {

    private static ClipboardManager getClipboardManager() {
        return (ClipboardManager) AppContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The text on the clipboard as a new item stamped now. No clip, or a clip without text, gives
     * an empty item, never null.
     */
    public static ClipboardItem getCurrentClip() {
        ClipboardManager manager = getClipboardManager();
        CharSequence text = null;
        if (manager != null) {
            ClipData clip = manager.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                text = clip.getItemAt(0).getText();
            }
        }
        return new ClipboardItem(text == null ? null : text.toString());
    }

    public static boolean isClipboardEmpty() {
        return getCurrentClip().isEmpty();
    }

    /**
     * Empties the clipboard. The manager shows the current clip on top of the stored ones and
     * stores it again when it opens, so a deleted current clip must leave the clipboard too.
     */
    public static void clearExpired() {
        ClipboardManager manager = getClipboardManager();
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            manager.clearPrimaryClip();
        } else {
            manager.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * Called after the newest entry was deleted: a clip still on the clipboard that is no longer
     * the newest stored entry would be stored again on the next visit, so the clipboard is
     * emptied.
     */
    public static void updateLatest() {
        ClipboardItem current = getCurrentClip();
        if (current.isEmpty()) {
            return;
        }
        List<ClipboardItem> stored = ClipboardProvider.getAllItems();
        if (stored.isEmpty() || !stored.get(0).equals(current)) {
            clearExpired();
        }
    }

    /** Date and time in the user's locale and 12/24-hour setting. */
    public static String formatTime(Context context, long time) {
        return android.text.format.DateUtils.formatDateTime(context, time,
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME);
    }
}
