package com.selrotor.booster;

import android.text.format.DateUtils;

import com.bridazo.test.module.smartdock.data.models.PredictionResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Predicts the apps the user is likely to open now from the recorded usage: the uses of the past
 * 30 days around the current hour of the day are weighed per app, and each app's share of the
 * total weight is its probability.
 */
public class SmartDockPredictor {

    private static final long HISTORY_MILLIS = DateUtils.DAY_IN_MILLIS * 30;

    /**
     * timeSlot is the number of hours taken on each side of the current one, e.g. 1 at 14:20
     * looks at uses between 13:00 and 15:59. The most likely app comes first; apps of no weight
     * are left out.
     */
    public List<PredictionResult> generatePredictionDataList(long now, int timeSlot) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        List<PackageDayKey> keys = UsageStatsDatabase.getInstance().queryUsageStats(
                now - HISTORY_MILLIS, now, Math.max(0, hour - timeSlot), Math.min(23, hour + timeSlot));

        List<UsageRecord> records = new ArrayList<>();
        int total = 0;
        for (UsageRecord record : UsageEventAnalyzer.buildUsagePatterns(keys, hour)) {
            if (record.getCount() > 0) {
                records.add(record);
                total += record.getCount();
            }
        }
        Collections.sort(records, new Comparator<UsageRecord>() {
            @Override
            public int compare(UsageRecord a, UsageRecord b) {
                if (a.getCount() != b.getCount()) {
                    return b.getCount() - a.getCount();
                }
                // Of two apps used as often, the one used for longer comes first.
                return HandlerUtils.compareLong(a.getFirstUseMillis(), b.getFirstUseMillis());
            }
        });

        List<PredictionResult> results = new ArrayList<>();
        for (UsageRecord record : records) {
            results.add(new PredictionResult(record.getPackageName(), record.getCount() / (double) total));
        }
        return results;
    }
}
