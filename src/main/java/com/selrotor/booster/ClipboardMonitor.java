package com.selrotor.booster;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Stores every clipboard change through ClipboardProvider while the logging switch is on. It also
 * follows switch changes made from any process.
 */
public class ClipboardMonitor {

    private ClipboardManager clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            EventLogger.logEvent("Clipboard_Manager_Copy");
            saveClip();
        }
    };

    private void saveClip() {
        final ClipboardItem item = ClipboardHelper.getCurrentClip();
        // Empty clips are skipped, and the insert runs off the calling thread.
        if (!item.isEmpty()) {
            ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ClipboardProvider.insertItem(item);
                }
            });
        }
    }

    public void startMonitoring() {
        clipboardManager = (ClipboardManager) AppContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return;
        }

        final InterProcessPreferences preferences = InterProcessPreferences.create(AppContextHolder.getContext(), "optimizer_log_clipboard_content");
        // At startup the listener is attached only if the switch is on. The observer below handles
        // later changes.
        if (preferences.getBooleanInterProcess("PREF_KEY_LOG_CLIPBOARD_CONTENT_SWITCH", true)) {
            clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
        }

        InterProcessPreferences.registerObserver(new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (preferences.getBooleanInterProcess("PREF_KEY_LOG_CLIPBOARD_CONTENT_SWITCH", true)) {
                    clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
                    // Turning the switch on also records whatever is on the clipboard right away.
                    saveClip();
                } else {
                    clipboardManager.removePrimaryClipChangedListener(clipChangedListener);

                    // When the switch is turned off and the clipboard holds text, the newest
                    // stored row (highest id) is deleted.
                    final ClipData clipData = clipboardManager.getPrimaryClip();
                    if (clipData != null) {
                        ClipData.Item item = clipData.getItemAt(0);
                        if (item != null && item.getText() != null) {
                            ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    ClipboardProvider.deleteLatest();
                                }
                            });
                        }
                    }
                }
            }
        }, "optimizer_log_clipboard_content", "PREF_KEY_LOG_CLIPBOARD_CONTENT_SWITCH");

    }
}
