/*
 * Persists occasion bookkeeping in one private SharedPreferences file. It stores the last trigger
 * time per trigger id, and the last perform time, lifetime count and same-day count per action id,
 * each under the id plus a fixed suffix. A separate string set holds the action ids currently in
 * use. Reads default to 0, or to null for the set, when nothing was stored. recordPerform reads
 * the old counts and writes the new ones inside a single task on TaskExecutor's serial queue.
 */
package com.selrotor.booster;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录 Timer 触发时间、Occasion 触发时间/次数
 */
public class OccasionStateStore {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("PREFS_AUTOPILOT_OCCASION_STATE", Context.MODE_PRIVATE);
    }

    private static String lastTriggerKey(String triggerId) {
        return triggerId + "_" + "lastTrigger_timestamp";
    }

    private static String lastPerformKey(String actionId) {
        return actionId + "_" + "lastPerform_timestamp";
    }

    private static String lifeTimeCountKey(String actionId) {
        return actionId + "_" + "lifeTime_performCount";
    }

    private static String currentDayCountKey(String actionId) {
        return actionId + "_" + "currentDay_performCount";
    }

    public static long getLastTriggerTime(Context context, String triggerId) {
        return getPrefs(context).getLong(lastTriggerKey(triggerId), 0);
    }

    public static long getLastPerformTime(Context context, String actionId) {
        return getPrefs(context).getLong(lastPerformKey(actionId), 0);
    }

    public static int getLifeTimePerformCount(Context context, String actionId) {
        return getPrefs(context).getInt(lifeTimeCountKey(actionId), 0);
    }

    /**
     * The stored day count counts only when the last perform fell on today; otherwise it reads as
     * 0, so the counter resets lazily. E.g. stored 3 with the last perform yesterday gives 0.
     */
    public static int getCurrentDayPerformCount(Context context, String actionId) {
        boolean sameDay = CommonUtils.isSameDay(getLastPerformTime(context, actionId), System.currentTimeMillis());
        return sameDay ? getPrefs(context).getInt(currentDayCountKey(actionId), 0) : 0;
    }

    /**
     * Keeps only the previously shown ids that are also in the stored set, adds every id triggered
     * now, and replaces the stored set with the result. E.g. stored {a,b}, shown {b,c}, triggered
     * {d} gives {b,d}; a null stored set keeps no shown ids.
     */
    public static void updateCurrentUsingActionIds(Context context, Set<String> triggeredActionIds, Set<String> lastShowedActionIds) {
        Set<String> usingIds = new HashSet<>();

        Set<String> lastActionIds = getCurrentUsingActionIds(context);
        if (lastShowedActionIds != null) {
            // 选择出所有依然有效的actionId
            for (String id : lastShowedActionIds) {
                if (lastActionIds != null && lastActionIds.contains(id)) {
                    usingIds.add(id);
                }
            }
        }

        // 添加本次发生trigger的 actionIds
        if (triggeredActionIds != null) {
            usingIds.addAll(triggeredActionIds);
        }
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putStringSet("prefs_autopilot_occasion_current_using_action_ids", usingIds).apply();
    }

    public static Set<String> getCurrentUsingActionIds(Context context) {
        SharedPreferences prefs = getPrefs(context);
        Set<String> actionIds = prefs.getStringSet("prefs_autopilot_occasion_current_using_action_ids", null);
        // The set returned by getStringSet must not be modified in place, so a copy is handed out
        // that callers may change.
        return actionIds != null ? new HashSet<>(actionIds) : null;
    }

    public static void markTriggered(Context context, String triggerId) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // apply() writes to disk asynchronously, but the in-memory prefs already hold the new
        // value, so getLastTriggerTime sees it at once.
        editor.putLong(lastTriggerKey(triggerId), System.currentTimeMillis());
        editor.apply();

        Logger2.logDebug("Autopilot-OccasionMgt", "triggerId '" + triggerId + "' triggered");
    }

    public static void recordPerform(final Context context, final String actionId) {
        // In the shown code, only this task writes these three keys, and it runs serially, so two
        // performs cannot read the same old count and lose an increment.
        TaskExecutor.postSerial(new Runnable() {
            @Override
            public void run() {
                // The day count is read before lastPerformTime is overwritten, so the first
                // perform on a new day starts from 0 and stores 1.
                getPrefs(context).edit()
                        .putInt(lifeTimeCountKey(actionId), getLifeTimePerformCount(context, actionId) + 1)
                        .putInt(currentDayCountKey(actionId), getCurrentDayPerformCount(context, actionId) + 1)
                        .putLong(lastPerformKey(actionId), System.currentTimeMillis())
                        .apply();

                Logger2.logDebug("Autopilot-OccasionMgt", "actionId '" + actionId + "' performed");
            }
        });
    }
}
