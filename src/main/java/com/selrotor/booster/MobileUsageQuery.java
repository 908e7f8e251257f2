package com.selrotor.booster;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.tormerio.device.common.HSAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers AppUsageProvider's query_app_mobile_usage: the mobile data each app spent in a time
 * range, most first. The selection is built by buildSelection.
 */
public class MobileUsageQuery {
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_MOBILE_BYTES = "mobile_bytes";

    /**
     * @param filtered       only the apps the user installed and can open, without the traffic
     *                       no app can be named for
     * @param backgroundOnly only what was spent while the user was away from the device
     */
    public static String buildSelection(long startTime, long endTime, boolean filtered, boolean backgroundOnly) {
        return startTime + "," + endTime + "," + (filtered ? 1 : 0) + "," + (backgroundOnly ? 1 : 0);
    }

    /** Null for a selection buildSelection did not make. */
    public static Cursor queryMobileUsage(String selection) {
        String[] parts = TextUtils.isEmpty(selection) ? new String[0] : selection.split(",");
        if (parts.length != 4) {
            return null;
        }
        long startTime;
        long endTime;
        try {
            startTime = Long.parseLong(parts[0]);
            endTime = Long.parseLong(parts[1]);
        } catch (NumberFormatException e) {
            return null;
        }
        boolean filtered = "1".equals(parts[2]);
        boolean backgroundOnly = "1".equals(parts[3]);

        Map<String, Long> usage = UsageDatabase.getInstance().getMobileUsageByPackage(startTime, endTime, backgroundOnly);
        Set<String> shown = null;
        if (filtered) {
            shown = new HashSet<>();
            for (HSAppInfo app : AppInfoList.getInstalledApps()) {
                shown.add(app.getPackageName());
            }
        }
        List<Map.Entry<String, Long>> rows = new ArrayList<>();
        for (Map.Entry<String, Long> entry : usage.entrySet()) {
            if (entry.getValue() > 0 && (shown == null || shown.contains(entry.getKey()))) {
                rows.add(entry);
            }
        }
        Collections.sort(rows, new Comparator<Map.Entry<String, Long>>() {
            @Override
            public int compare(Map.Entry<String, Long> first, Map.Entry<String, Long> second) {
                return Long.compare(second.getValue(), first.getValue());
            }
        });
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_PACKAGE_NAME, COLUMN_MOBILE_BYTES});
        for (Map.Entry<String, Long> row : rows) {
            cursor.addRow(new Object[]{row.getKey(), row.getValue()});
        }
        return cursor;
    }
}
