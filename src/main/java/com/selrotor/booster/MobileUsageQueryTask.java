package com.selrotor.booster;

import android.database.Cursor;
import android.os.Handler;

import com.tormerio.device.monitor.usage.HSAppMobileUsageInfo;
import com.tormerio.device.monitor.usage.query.AppUsageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks AppUsageProvider, on a thread of its own, for the mobile data each app spent in a time
 * range and hands the list (most first) and its total to the listener on the listener's handler.
 */
public class MobileUsageQueryTask {
    private MobileUsageManager.MobileUsageListener listener;
    private Handler handler;
    private boolean backgroundOnly;

    /** A null handler means the calling thread's looper, or the main one. */
    public void setListener(MobileUsageManager.MobileUsageListener listener, Handler handler) {
        this.listener = listener;
        this.handler = HandlerUtils.resolveHandler(handler);
    }

    /** Counts only what was spent while the user was away from the device. */
    public void setBackgroundOnly(boolean backgroundOnly) {
        this.backgroundOnly = backgroundOnly;
    }

    /**
     * @param pkgList  the packages to report; null for all
     * @param filtered see MobileUsageQuery.buildSelection
     */
    public void execute(final ArrayList<String> pkgList, final long startTime, final long endTime, final boolean filtered) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<HSAppMobileUsageInfo> entries = new ArrayList<>();
                long total = 0;
                try {
                    Cursor cursor = AppContextHolder.getContext().getContentResolver().query(
                            ProviderUriBuilder.build(AppUsageProvider.class, "query_app_mobile_usage"), null,
                            MobileUsageQuery.buildSelection(startTime, endTime, filtered, backgroundOnly), null, null);
                    if (cursor == null) {
                        postError(1, "no mobile usage provider");
                        return;
                    }
                    try {
                        while (cursor.moveToNext()) {
                            String packageName = cursor.getString(cursor.getColumnIndex(MobileUsageQuery.COLUMN_PACKAGE_NAME));
                            if (pkgList != null && !pkgList.contains(packageName)) {
                                continue;
                            }
                            HSAppMobileUsageInfo info = new HSAppMobileUsageInfo(packageName);
                            info.setMobileBytes(cursor.getLong(cursor.getColumnIndex(MobileUsageQuery.COLUMN_MOBILE_BYTES)));
                            entries.add(info);
                            total += info.getMobileBytes();
                        }
                    } finally {
                        cursor.close();
                    }
                } catch (Exception e) {
                    postError(4, e.getMessage());
                    return;
                }
                final long totalBytes = total;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onUsageLoaded(entries, totalBytes);
                        }
                    }
                });
            }
        }, "MobileUsageQueryTask").start();
    }

    private void postError(final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(code, message);
                }
            }
        });
    }
}
