package com.selrotor.booster;

import android.database.Cursor;
import android.os.Build;
import android.os.CancellationSignal;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.monitor.usage.query.AppUsageProvider;

import java.util.List;

/**
 * Background task that lists apps, then fills in their running and overall scores from
 * AppUsageProvider, reporting each matched app as a progress update.
 */
public class AppUsageQueryTask extends BackgroundTask {

    private boolean runningOnly = false;

    public AppUsageQueryTask(boolean runningOnly, BackgroundTask.TaskListener<TaskProgress, List<HSAppUsageInfo>> listener) {
        super(listener);
        // CancellationSignal exists only from API 16; below that the field stays null and the
        // query uses the overload without a signal.
        if (Build.VERSION.SDK_INT >= 16) {
            cancellationSignal = new CancellationSignal();
        }
        this.runningOnly = runningOnly;
    }


    private CancellationSignal cancellationSignal;

    /**
     * Only the first filter is used. A null or empty array, or a null first element, falls back to
     * a default HSAppFilter.
     */
    protected List<HSAppUsageInfo> queryAppUsage(HSAppFilter... appFilter) {
        HSAppFilter filter = null;
        if (appFilter != null && appFilter.length > 0) {
            filter = appFilter[0];
        }
        if (filter == null) {
            filter = new HSAppFilter();
        }
        List<HSAppUsageInfo> appUsageInfoList;
        if (runningOnly) {
            appUsageInfoList = UsageStatsQuery.getApps(HSAppUsageInfo.class, filter);
        } else {
            appUsageInfoList = AppInfoList.getApps(HSAppUsageInfo.class, filter);
        }
        // If the task was already cancelled, the list is returned without scores and the provider
        // is never queried.
        if (isRunning()) {
            Logger3.info("libDevice", "appUsageInfoList:" + appUsageInfoList.size());
            if (appUsageInfoList.size() > 0) {
                StringBuilder selection = new StringBuilder();
                for (HSAppUsageInfo appUsageInfo : appUsageInfoList) {
                    AppUsageInfoUtils.process(appUsageInfo);
                    // Builds quoted lower-case package names joined by commas, e.g. "'a.b','c.d'",
                    // which are passed as the provider's selection text.
                    selection.append("'").append(appUsageInfo.getPackageName().toLowerCase()).append("',");
                }
                // Removes the trailing comma the loop leaves after the last name.
                if (selection.length() > 0) {
                    selection = selection.deleteCharAt(selection.length() - 1);
                }
                Logger3.info("libDevice", "selection:" + selection);
                Cursor cursor = null;

                try {
                    if (Build.VERSION.SDK_INT >= 16) {
                        cursor = AppContextHolder.getInstance().getContext()
                                .getContentResolver().query(
                                        ProviderUriBuilder.build(AppUsageProvider.class, "query_app_usage"),
                                        null, selection.toString(), null, null, cancellationSignal);
                    } else {
                        cursor = AppContextHolder.getInstance().getContext()
                                .getContentResolver().query(
                                        ProviderUriBuilder.build(AppUsageProvider.class, "query_app_usage"),
                                        null, selection.toString(), null, null);
                    }
                    if (cursor != null) {
                        // total is the cursor's row count, so the final progress index can stay
                        // below total when some rows match no listed app.
                        int total = cursor.getCount();
                        int index = 0;
                        while (cursor.moveToNext()) {
                            // Stops reading rows once cancelled; apps not yet reached keep the
                            // scores they already had.
                            if (!isRunning()) {
                                break;
                            }
                            String pkgName = cursor.getString(cursor.getColumnIndex("package_name"));
                            float savedInRunning = cursor.getFloat(cursor.getColumnIndex("scoreInRunning"));
                            float savedInAll = cursor.getFloat(cursor.getColumnIndex("scoreInAll"));
                            for (HSAppUsageInfo info : appUsageInfoList) {
                                // Matching ignores case because the selection was lower-cased.
                                // Scores of zero or below are stored as 0.
                                if (info.getPackageName().equalsIgnoreCase(pkgName)) {
                                    if (savedInRunning <= 0) {
                                        savedInRunning = 0;
                                    }
                                    info.setScoreInRunning(savedInRunning);
                                    if (savedInAll <= 0) {
                                        savedInAll = 0;
                                    }
                                    info.setScoreInAll(savedInAll);
                                    // index counts only matched rows and starts at 1.
                                    postOnProgressUpdated(new TaskProgress[]{new TaskProgress(++index, total, info)});
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
        }
        return appUsageInfoList;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryAppUsage((HSAppFilter[]) params);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The signal is raised only when interruption is requested, so an in-flight provider query
        // can be aborted.
        if (mayInterruptIfRunning && Build.VERSION.SDK_INT >= 16 && cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        return super.cancel(mayInterruptIfRunning);
    }
}
