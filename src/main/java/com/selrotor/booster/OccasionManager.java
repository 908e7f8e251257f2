/*
 * Decides which occasion actions to offer when a trigger fires, and checks up front whether a
 * topic's configuration can be handled at all. The static isTopicSupported path rejects topic JSON
 * that has state properties, unsupported sliding-strategy expressions or variables, interval units
 * other than "s" or, on one branch, variation keys outside a fixed list, reporting each rejection
 * through ErrorLog. At runtime getOccasionActions gates the trigger on user active time and
 * trigger intervals, records the trigger under a class-wide lock, then narrows per-action values
 * through registration, active-time, interval, floating-score and minimum-value filters before
 * building a sorted list. Interval checks read last trigger and perform times from
 * OccasionStateStore and measure elapsed time either in wall-clock seconds or, for occasion type
 * 2, only in seconds inside activeTimeRange.
 */
package com.selrotor.booster;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.vallara.autopilot.core.OccasionActionImpl;

public class OccasionManager
{
    /**
     * Used for ErrorLog calls and for every OccasionStateStore read and write.
     */
    private Context appContext;
    /**
     * Supplies the "triggers" map (trigger key to trigger_id) and the "actions" and
     * "archived_actions" maps used for key lookups.
     */
    private JsonObject occasionConfig;
    /**
     * Supplies "variations.initial_value" (per-trigger value trees) and "variations.floating_fun"
     * (per-action score expressions).
     */
    private JsonObject actionConfig;
    /**
     * Supplies the constraint variations: user_active_time, trigger_interval, action_interval,
     * action_conditional_interval, action_active_time and min_action_value.
     */
    private JsonObject topicConfig;
    /**
     * Built once here and shared by the active-time gate and every interval check for occasion
     * type 2.
     */
    private TimeRange activeTimeRange;

    public OccasionManager(Context context, JsonObject occasionConfigJson, JsonObject actionConfigJson, JsonObject topicConfigJson)
    {
        this.appContext = context;
        this.occasionConfig = occasionConfigJson;
        this.actionConfig = actionConfigJson;
        this.topicConfig = topicConfigJson;

        // Unparsable start or end strings fall back inside TimeRange to 00:00 and 23:59.
        JsonObject actionVariations = JsonUtils.getJsonObject(topicConfig, "variations");
        JsonObject userActiveTime = JsonUtils.getJsonObject(actionVariations, "user_active_time");
        activeTimeRange = new TimeRange(JsonUtils.getString(userActiveTime, "start"), JsonUtils.getString(userActiveTime, "end"));
    }

    public static boolean isOccasionTopic(String topicName)
    {
        // Only these two topic ids get the occasion-specific validation in the check methods
        // below.
        return TextUtils.equals(topicName, "occasion_constraint_mgt") || TextUtils.equals(topicName, "occasion_value_mgt");
    }

    public static boolean isTopicSupported(Context context, JsonObject occasionConfig, JsonObject topicConfig, String topicId)
    {
        // The rule-id branch checks state, sliding strategies and interval units only; the other
        // branch runs the same checks and also rejects any variation key outside its allowed list.
        String caseId = TopicUtils.getCaseId(topicConfig);
        if (TopicUtils.isRuleId(caseId))
        {
            return checkTopicForSdk(context, occasionConfig, topicConfig, topicId);
        }
        else
        {
            return checkTopicForLegacySdk(context, occasionConfig, topicConfig, topicId);
        }
    }

    private static boolean checkTopicForSdk(Context context, JsonObject occasionConfig, JsonObject topicConfig, String topicId)
    {
        if (TextUtils.equals(topicId, "occasion_value_mgt"))
        {
            return checkValueTopicState(context, occasionConfig, topicConfig);
        }
        else if (TextUtils.equals(topicId, "occasion_constraint_mgt"))
        {
            return checkIntervalVariations(context, topicConfig);
        }

        // Topic ids other than the two occasion topics are not validated here and count as
        // supported.
        return true;
    }

    private static boolean checkTopicForLegacySdk(Context context, JsonObject occasionConfig, JsonObject topicConfig, String topicId)
    {
        if (TextUtils.equals(topicId, "occasion_value_mgt"))
        {
            return checkValueTopicVariations(context, occasionConfig, topicConfig);
        }
        else if (TextUtils.equals(topicId, "occasion_constraint_mgt"))
        {
            return checkConstraintTopicVariations(context, occasionConfig, topicConfig);
        }

        return true;
    }

    private static boolean checkValueTopicState(Context context, JsonObject occasionConfig, JsonObject topicConfig)
    {
        JsonObject variations = JsonUtils.getJsonObject(topicConfig, "variations");
        JsonObject initialValue = JsonUtils.getJsonObject(variations, "initial_value");
        JsonObject stateProperties = JsonUtils.getJsonObject(initialValue, "state_properties");
        // Any non-empty state_properties object rejects the topic; an absent or empty one passes.
        if (stateProperties != null && stateProperties.size() > 0)
        {
            /**
             * 暂时不支持自定义状态触发
             */
            ErrorLog.reportError(context, "err: occasion trigger state is not supported in current version, please upgrade the Autopilot SDK to latest version.");
            return false;
        }

        JsonObject fun = JsonUtils.getJsonObject(variations, "floating_fun");
        JsonObject funs = JsonUtils.getJsonObject(fun, "funs");
        if (funs != null)
        {
            // The first function that fails stops the loop, so functions after it are neither
            // checked nor reported.
            for (Map.Entry<String, JsonElement> entry : funs.entrySet())
            {
                JsonObject subFun = JsonUtils.asJsonObject(entry.getValue());
                if (!checkSlidingStrategy(context, subFun))
                {
                    /**
                     * 不支持的浮动策略或变量
                     */
                    return false;
                }
            }
        }

        return true;
    }

    private static boolean checkValueTopicVariations(Context context, JsonObject occasionConfig, JsonObject topicConfig)
    {
        if (!checkValueTopicState(context, occasionConfig, topicConfig))
        {
            return false;
        }

        JsonObject variations = JsonUtils.getJsonObject(topicConfig, "variations");

        if (variations != null)
        {
            // For example, variations with keys initial_value and floating_fun pass, while one
            // extra key such as "foo" fails; an empty variations object passes because every key
            // of it is trivially allowed.
            Set<String> keys = variations.keySet();
            List<String> supportedKeys = new ArrayList<>();
            supportedKeys.add("initial_value");
            supportedKeys.add("floating_fun");
            Set<String> supportedKeysSet = new HashSet<String>(supportedKeys);
            if (!supportedKeysSet.containsAll(keys))
            {
                ErrorLog.reportError(context, "err: unsupported variation in occasion value management topic, please upgrade the Autopilot SDK to the latest version.");
                return false;
            }
        }

        return true;
    }

    private static boolean checkSlidingStrategy(Context context, JsonObject slidingInfo)
    {
        // Only parsing is tried here; nothing is evaluated, so a bad variable value is caught by
        // the vars loop below rather than by the parser.
        String exps = JsonUtils.getString(slidingInfo, "exps");
        try
        {
            Expression.parse(exps);
        }
        catch (DivideByZeroException ignore)
        {
        }
        catch (MathException error)
        {
            ErrorLog.reportError(context, "err: unsupported occasion sliding strategy '" + exps + "', please upgrade the Autopilot SDK to latest version.");
            return false;
        }

        JsonObject vars = JsonUtils.getJsonObject(slidingInfo, "vars");
        if (vars != null)
        {
            List<String> supportedVars = new ArrayList<>();
            supportedVars.add("current_day_count");
            supportedVars.add("life_time_count");
            supportedVars.add("second_since_last_action");

            // The map's keys are the variable names used inside the expression; its values name
            // the counter that feeds each one, and only those values are checked.
            for (Map.Entry<String, JsonElement> entry : vars.entrySet())
            {
                String var = JsonUtils.asString(entry.getValue());
                if (!supportedVars.contains(var))
                {
                    ErrorLog.reportError(context, "err: unsupported variable '" + var + "' in occasion sliding strategy, please upgrade the Autopilot SDK to latest version.");
                    return false;
                }
            }
        }

        return true;
    }

    private static boolean checkIntervalVariations(Context context, JsonObject topicConfig)
    {
        JsonObject variations = JsonUtils.getJsonObject(topicConfig, "variations");

        JsonObject actionInterval = JsonUtils.getJsonObject(variations, "action_interval");
        JsonObject triggerInterval = JsonUtils.getJsonObject(variations, "trigger_interval");
        JsonObject actionConditionalInterval = JsonUtils.getJsonObject(variations, "action_conditional_interval");

        // The checks short-circuit, so after the first bad unit the remaining intervals are not
        // reported; intervals that are absent pass inside checkIntervalUnit.
        if (!checkIntervalUnit(context, actionInterval) || !checkIntervalUnit(context, triggerInterval) || !checkIntervalUnit(context, actionConditionalInterval))
        {
            return false;
        }

        return true;
    }

    private static boolean checkConstraintTopicVariations(Context context, JsonObject occasionConfig, JsonObject topicConfig)
    {
        if (!checkIntervalVariations(context, topicConfig))
        {
            return false;
        }

        JsonObject variations = JsonUtils.getJsonObject(topicConfig, "variations");

        if (variations != null)
        {
            Set<String> keys = variations.keySet();
            List<String> supportedKeys = new ArrayList<>();
            supportedKeys.add("user_active_time");
            supportedKeys.add("min_action_value");
            supportedKeys.add("trigger_interval");
            supportedKeys.add("action_interval");
            supportedKeys.add("action_conditional_interval");
            supportedKeys.add("action_active_time");

            Set<String> supportedKeysSet = new HashSet<String>(supportedKeys);
            if (!supportedKeysSet.containsAll(keys))
            {
                ErrorLog.reportError(context, "err: unsupported variation in occasion constraint management topic, please upgrade the Autopilot SDK to the latest version.");
                return false;
            }
        }

        return true;
    }

    private static boolean checkIntervalUnit(Context context, JsonObject interval)
    {
        // A missing interval object places no constraint and is accepted.
        if (interval == null)
        {
            return true;
        }

        // An object with "unit" is treated as a leaf and must use exactly "s"; an object without
        // one is treated as a container and each child is checked recursively. For example,
        // {"intervals":{"t1":{"in_app":{"value":60,"unit":"min"}}}} is walked down to the in_app
        // leaf and rejected there.
        if (interval.has("unit"))
        {
            String unit = JsonUtils.getString(interval, "unit");
            if (!TextUtils.equals(unit, "s"))
            {
                ErrorLog.reportError(context, "err: unsupported occasion interval unit '" + unit + "', please upgrade the Autopilot SDK to latest version.");
                return false;
            }
        }
        else
        {
            for (Map.Entry<String, JsonElement> entry : interval.entrySet())
            {
                JsonObject subInterval = JsonUtils.asJsonObject(entry.getValue());
                if (!checkIntervalUnit(context, subInterval))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 获得所有的trigger id
     *
     * @param config Trigger config
     * @return Trigger id set
     */
    private static Set<String> getTriggerIds(JsonObject config)
    {
        // A new set is built on every call, so callers such as checkDifferentTriggerInterval can
        // remove entries from it without touching the configuration; entries with an empty
        // trigger_id are left out.
        JsonObject triggersConfig = JsonUtils.getJsonObject(config, "triggers");
        Set<String> result = new HashSet<>();

        if (triggersConfig != null)
        {
            for (Map.Entry<String, JsonElement> triggerConfigEntry : triggersConfig.entrySet())
            {
                JsonObject triggerConfig = JsonUtils.asJsonObject(triggerConfigEntry.getValue());
                String triggerId = JsonUtils.getString(triggerConfig, "trigger_id");

                if (!TextUtils.isEmpty(triggerId))
                {
                    result.add(triggerId);
                }
            }
        }

        return result;
    }

    /**
     * 用户活跃时间, 每天xx点 - xxx点
     */
    public static class TimeRange
    {
        /**
         * Only hour and minute are kept, so a range is re-anchored to whatever day is being
         * checked.
         */
        private final int startHour;
        private final int endHour;
        private final int startMinute;
        private final int endMinute;
        /**
         * Used by getActiveSecondsBetween as the number of active seconds in each whole day
         * between the first and last day.
         */
        private final long durationSeconds;

        public TimeRange(String start, String end)
        {
            // The start defaults to 00:00 and the end to 23:59. For example, "09:00" to "21:30"
            // gives a duration of 45000 seconds; an end earlier than the start gives a negative
            // duration.
            Calendar startTime = parseTime(start, 0, 0);
            Calendar endTime = parseTime(end, 23, 59);

            startHour = startTime.get(Calendar.HOUR_OF_DAY);
            startMinute = startTime.get(Calendar.MINUTE);
            endHour = endTime.get(Calendar.HOUR_OF_DAY);
            endMinute = endTime.get(Calendar.MINUTE);
            durationSeconds = (endTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000;
        }

        private Calendar parseTime(String time, int defaultHour, int defaultMinute)
        {
            // clear() zeroes every field, so both calendars fall on the same reference day in the
            // default time zone and their difference is just the time-of-day gap.
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.HOUR_OF_DAY, defaultHour);
            calendar.set(Calendar.MINUTE, defaultMinute);

            // Only an "H:M" string with exactly two parts is accepted: "8:5" becomes 08:05, while
            // "08:00:00" or "24:00" keeps the defaults.
            String[] hm = time.split(":");
            if (hm.length == 2)
            {
                int hour;
                int minute;

                try
                {
                    hour = Integer.valueOf(hm[0]);
                    minute = Integer.valueOf(hm[1]);

                    // Both parts are validated before either is set, so a bad minute also discards
                    // a good hour.
                    if (hour < 0 || hour > 23 || minute < 0 || minute > 59)
                    {
                        return calendar;
                    }

                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                }
                catch (NumberFormatException ignore)
                {
                }
            }

            return calendar;
        }

        public long getDurationSeconds()
        {
            return durationSeconds;
        }

        boolean isWithin(long time)
        {
            // Both ends are inclusive and measured to the minute on the local day of the given
            // time, so an end of 23:59 closes at 23:59:00.000 and the rest of that minute is
            // outside the range.
            return time >= getStartMillis(time) && time <= getEndMillis(time);
        }

        private long getStartMillis(long time)
        {
            return toMillisOfDay(startHour, startMinute, time);
        }

        private long getEndMillis(long time)
        {
            return toMillisOfDay(endHour, endMinute, time);
        }

        private long toMillisOfDay(int hour, int minute, long time)
        {
            // Copies the year, month and day of the given instant and replaces the time of day
            // with hour:minute; clear() makes seconds and milliseconds zero.
            Calendar ref = Calendar.getInstance();
            ref.setTimeInMillis(time);

            Calendar target = Calendar.getInstance();
            target.clear();
            target.set(ref.get(Calendar.YEAR), ref.get(Calendar.MONTH), ref.get(Calendar.DATE), hour, minute);

            return target.getTimeInMillis();
        }
    }

    // 计算从start到end时间的有效的时间(秒)
    public static long getActiveSecondsBetween(TimeRange range, long start, long end)
    {
        // An empty or reversed span has no active time.
        if (start >= end)
        {
            return 0;
        }

        long duration = 0;

        long startDay = start;
        long endDay = end;

        // Overlap of [start, end] with the active window of the start's own day.
        long startDayOpening = range.getStartMillis(startDay);
        long startDayClosing = range.getEndMillis(startDay);
        duration = secondsWithinWindow(startDayOpening, startDayClosing, start, end);

        // When CommonUtils.daysBetween reports zero days, only that single window can overlap, so
        // the result is final.
        if (CommonUtils.daysBetween(startDay, endDay) == 0)
        {
            /**
             * 同一天, 只计算当天的有效时间.
             */
            return duration;
        }

        // Adds the overlap with the end day's window, then one full duration for each day strictly
        // between. For example, with 09:00–21:00 (43200 s), start Monday 20:00 and end Wednesday
        // 10:00, and daysBetween giving 2: 3600 + 3600 + 43200 = 50400 seconds.
        long endDayOpening = range.getStartMillis(endDay);
        long endDayEnding = range.getEndMillis(endDay);
        duration += secondsWithinWindow(endDayOpening, endDayEnding, start, end);

        long durationDays = CommonUtils.daysBetween(startDay, endDay);
        duration += range.getDurationSeconds() * (durationDays - 1);

        return duration;
    }

    private static long secondsWithinWindow(long windowStart, long windowEnd, long start, long end)
    {
        // Spans that do not overlap, including ones that only touch at an edge, contribute
        // nothing.
        if (windowEnd <= start || end <= windowStart)
        {
            return 0L;
        }

        // When two ranges overlap, the middle two of their four sorted boundaries are exactly the
        // overlap. For example, a window of 09:00–21:00 and a span of 20:00 to 10:00 the next day
        // sort to 09:00, 20:00, 21:00, 10:00, giving 20:00–21:00, which is 3600 seconds.
        List<Long> boundaries = Arrays.asList(windowStart, windowEnd, start, end);
        Collections.sort(boundaries);

        long durationMillis = boundaries.get(2) - boundaries.get(1);

        // Integer division drops any partial second.
        return durationMillis / 1000;
    }

    /**
     * 在这个方法中会记录trigger的触发时间
     *
     * @param triggerKey   trigger key.
     * @param occasionType occasion type
     * @return List of the Occasion Actions
     */
    public List<OccasionActionImpl> getOccasionActions(String triggerKey, int occasionType)
    {
        String occasionTypeName = occasionTypeName(occasionType);
        String triggerId = getTriggerId(triggerKey);

        // Only occasion types other than 1 are bound to user active time.
        if (isOutsideActiveTime(activeTimeRange, occasionType))
        {
            Logger2.logDebug("Autopilot-OccasionMgt", "trigger: " + triggerKey + " occasionType: " + occasionTypeName + " failed to match user active time.");
            return Collections.emptyList();
        }

        JsonObject topicVariations = JsonUtils.getJsonObject(topicConfig, "variations");
        JsonObject triggerInterval = JsonUtils.getJsonObject(topicVariations, "trigger_interval");
        // The check returns true when the trigger must be blocked. It runs outside the lock
        // because it reads only the install time, not per-trigger state.
        if (checkFirstOpenInterval(triggerInterval, triggerId, occasionTypeName))
        {
            // 从首次打开开始的最小触发间隔
            Logger2.logDebug("Autopilot-OccasionMgt", "trigger: " + triggerKey + " occasionType: " + occasionTypeName + " failed to match minimum time interval from first app open.");
            return Collections.emptyList();
        }

        // The lock is on the class, so the check-then-mark sequence is atomic across every
        // instance; without it, two concurrent triggers could both pass the interval checks before
        // either one is recorded.
        synchronized (OccasionManager.class)
        {
            if (checkLastTriggerInterval(activeTimeRange, occasionType, triggerInterval, triggerId))
            {
                Logger2.logDebug("Autopilot-OccasionMgt", "trigger: " + triggerKey + " occasionType: " + occasionTypeName + " failed to match minimum time interval.");
                return Collections.emptyList();
            }

            // 同一时期推送的不同Trigger之间需要满足最小时间间隔
            if (checkDifferentTriggerInterval(activeTimeRange, occasionType, triggerInterval, triggerId))
            {
                // 同一时期两个时机之间的最小触发间隔.
                Logger2.logDebug("Autopilot-OccasionMgt", "trigger: " + triggerKey + " occasionType: " + occasionTypeName + " failed to match minimum time interval for different triggers.");
                return Collections.emptyList();
            }

            // The trigger time is recorded once the trigger checks pass, even if the action
            // filters below leave no actions.
            OccasionStateStore.markTriggered(appContext, triggerId);
        }

        // 根据trigger获得actions的初始值
        JsonObject actionVariations = JsonUtils.getJsonObject(actionConfig, "variations");
        JsonObject initialValue = JsonUtils.getJsonObject(actionVariations, "initial_value");
        // Maps action id to its initial value taken from the first tree whose trigger list
        // contains this triggerId.
        Map<String, Double> actionValues = getTreeValues(initialValue, triggerId);
        Logger2.logDebug("Autopilot-OccasionMgt", "occasion actions initial value : " + actionValues);

        // 只保留当前正在使用的action
        actionValues = filterRegisteredActions(occasionConfig, actionValues);
        Logger2.logDebug("Autopilot-OccasionMgt", "occasion actions after filter by current using actionIds : " + actionValues);

        // 过滤出在有效期的actions
        JsonObject actionActiveTime = JsonUtils.getJsonObject(topicVariations, "action_active_time");
        actionValues = filterByActiveTime(actionActiveTime, actionValues);
        Logger2.logDebug("Autopilot-OccasionMgt", "occasion actions after filter by action active time : " + actionValues);

        // 过滤出满足最小时机间隔的actions
        JsonObject actionInterval = JsonUtils.getJsonObject(topicVariations, "action_interval");
        JsonObject actionConditionalInterval = JsonUtils.getJsonObject(topicVariations, "action_conditional_interval");
        actionValues = filterByIntervals(activeTimeRange, occasionType, actionInterval, actionConditionalInterval, actionValues);
        Logger2.logDebug("Autopilot-OccasionMgt", "occasion actions after filter by action interval : " + actionValues);

        // 根据浮动分计算实时分数
        JsonObject floatingFunction = JsonUtils.getJsonObject(actionVariations, "floating_fun");
        JsonObject funs = JsonUtils.getJsonObject(floatingFunction, "funs");
        // Each value is scaled by a floating score clamped to [-1, 0], so a positive value can
        // only shrink toward zero.
        Map<String, Double> values = applyExpressionScores(funs, actionValues);

        // 计算方案是否在最小时机值
        JsonObject minActionValue = JsonUtils.getJsonObject(topicVariations, "min_action_value");
        // The threshold is looked up by trigger id and defaults to 0.
        values = filterByMinActionValue(minActionValue, triggerId, values);
        Logger2.logDebug("Autopilot-OccasionMgt", "occasion actions after filter by min action value : " + values);

        // The actions come back ordered by price, highest first.
        List<OccasionActionImpl> actions = buildOccasionActions(occasionType, values);
        Logger2.logDebug("Autopilot-OccasionMgt", "the final occasion actions : " + actions);

        return actions;
    }

    // 1: 应用内, 2: 退后台
    private String occasionTypeName(int occasionType)
    {
        // Unknown types are logged and named "in_app", but checkIntervalForType still treats them
        // as invalid and blocks.
        if (occasionType == 1)
        {
            return "in_app";
        }
        else if (occasionType == 2)
        {
            return "background";
        }
        else
        {
            ErrorLog.logError(appContext, "invalid occasionType : " + occasionType);
            return "in_app";
        }
    }

    private String getTriggerId(String triggerKey)
    {
        // Occasion策略中的triggerId的来源
        JsonObject triggers = JsonUtils.getJsonObject(occasionConfig, "triggers");
        JsonObject trigger = JsonUtils.getJsonObject(triggers, triggerKey);
        return JsonUtils.getString(trigger, "trigger_id");
    }

    private String getTriggerKey(String triggerId)
    {
        // A linear reverse lookup in which the first matching entry wins. The result is used only
        // to build error messages, and "" is returned when nothing matches.
        JsonObject triggers = JsonUtils.getJsonObject(occasionConfig, "triggers");
        if (triggers != null)
        {
            for (Map.Entry<String, JsonElement> entry : triggers.entrySet())
            {
                if (TextUtils.equals(JsonUtils.getString(JsonUtils.asJsonObject(entry.getValue()), "trigger_id"), triggerId))
                {
                    return entry.getKey();
                }
            }
        }

        ErrorLog.logError(appContext, "getTriggerKey using a invalid triggerId, triggerId = " + triggerId);
        return "";
    }

    private String getActionKey(String actionId)
    {
        JsonObject actions = JsonUtils.getJsonObject(occasionConfig, "actions");
        JsonObject archivedActions = JsonUtils.getJsonObject(occasionConfig, "archived_actions");
        // Live actions are searched first, then archived ones, so actions that have been retired
        // still get a readable key.
        JsonObject action = JsonUtils.getJsonObject(actions, actionId);
        if (action == null)
        {
            action = JsonUtils.getJsonObject(archivedActions, actionId);
        }

        if (action == null)
        {
            ErrorLog.logError(appContext, "getActionKey using a invalid actionId, actionId = " + actionId);
        }

        return JsonUtils.getString(action, "action_key");
    }

    private boolean isOutsideActiveTime(TimeRange activeTime, int occasionType)
    {
        // Occasion type 1 is always inside active time; every other type is compared with the
        // current wall-clock time.
        if (occasionType != 1)
        {
            return !activeTime.isWithin(System.currentTimeMillis());
        }
        return false;
    }

    private boolean checkFirstOpenInterval(JsonObject triggerInterval, String triggerId, String occasionType)
    {
        // Returns true when blocked. If no start time can be found from either the stored
        // install-day time or the app's first install time, the trigger is always blocked.
        long firstOpenTime = AutoPilotPrefs.getInstallDayTime(appContext);
        if (firstOpenTime <= 0)
        {
            // 没有记录时使用应用的首次安装时间
            firstOpenTime = AppInfoUtils.getFirstInstallTime(appContext);
        }
        if ((firstOpenTime > 0))
        {
            JsonObject intervals = JsonUtils.getJsonObject(triggerInterval, "intervals");
            JsonObject triggerIntervals = JsonUtils.getJsonObject(intervals, triggerId);
            JsonObject fromFirstOpenIntervals = JsonUtils.getJsonObject(triggerIntervals, "2_first_launch");
            // Keyed by the type name string, for example
            // intervals.<triggerId>."2_first_launch".in_app. The elapsed time here is always
            // wall-clock seconds, whatever the occasion type.
            JsonObject occasionTypeInterval = JsonUtils.getJsonObject(fromFirstOpenIntervals, occasionType);

            if (occasionTypeInterval == null)
            {
                // A missing interval is reported and blocks the trigger rather than letting it
                // through.
                ErrorLog.reportError(appContext, "err: minimum time interval from first app open for trigger '" + getTriggerKey(triggerId) + "(" + occasionType + ")" + "' is not found.");
                return true;
            }
            else
            {
                return isIntervalElapsedSimple(occasionTypeInterval, firstOpenTime);
            }
        }

        return true;
    }

    private boolean checkLastTriggerInterval(TimeRange activeTime, int occasionType, JsonObject triggerInterval, String triggerId)
    {
        long lastTriggerTime = OccasionStateStore.getLastTriggerTime(appContext, triggerId);
        // A trigger that has never fired is not limited by its own interval.
        if (lastTriggerTime <= 0)
        {
            return false;
        }

        String occasionTypeName = occasionTypeName(occasionType);
        JsonObject intervals = JsonUtils.getJsonObject(triggerInterval, "intervals");
        JsonObject triggerIntervals = JsonUtils.getJsonObject(intervals, triggerId);
        JsonObject fromLastTriggerInterval = JsonUtils.getJsonObject(triggerIntervals, "2_last_trigger");
        JsonObject occasionTypeInterval = JsonUtils.getJsonObject(fromLastTriggerInterval, occasionTypeName);

        if (occasionTypeInterval == null)
        {
            ErrorLog.reportError(appContext, "err: minimum time interval for trigger '" + getTriggerKey(triggerId) + " (" + occasionTypeName + ")" + "' is not found.");
            return true;
        }
        else
        {
            // For example, with in_app and value 600, a trigger that last fired 5 minutes ago has
            // 300 elapsed seconds, which is below 600, so it is blocked.
            return checkIntervalForType(activeTime, occasionType, occasionTypeInterval, lastTriggerTime);
        }
    }

    private boolean checkDifferentTriggerInterval(TimeRange activeTime, int occasionType, JsonObject triggerInterval, String triggerId)
    {
        // Compares against the most recent firing of any other trigger, using the shared
        // global_interval rather than the per-trigger intervals.
        Set<String> triggerIds = getTriggerIds(occasionConfig);
        triggerIds.remove(triggerId);

        long lastTriggerTime = 0L;
        for (String otherId : triggerIds)
        {
            long time = OccasionStateStore.getLastTriggerTime(appContext, otherId);
            if (time > lastTriggerTime)
            {
                lastTriggerTime = time;
            }
        }

        if (lastTriggerTime <= 0)
        {
            // 从没trigger过
            return false;
        }

        String occasionTypeName = occasionTypeName(occasionType);
        JsonObject globalInterval = JsonUtils.getJsonObject(triggerInterval, "global_interval");
        JsonObject occasionTypeInterval = JsonUtils.getJsonObject(globalInterval, occasionTypeName);

        if (occasionTypeInterval == null)
        {
            ErrorLog.reportError(appContext, "err: minimum time interval for different triggers (" + occasionTypeName + ") is not found.");
            return true;
        }
        else
        {
            return checkIntervalForType(activeTime, occasionType, occasionTypeInterval, lastTriggerTime);
        }
    }

    private boolean checkActionInterval(TimeRange activeTime, int occasionType, JsonObject actionInterval, String actionId)
    {
        // Returns true when this action was performed too recently for its own per-action
        // interval; an action never performed passes.
        long lastActionTime = OccasionStateStore.getLastPerformTime(appContext, actionId);
        if (lastActionTime <= 0)
        {
            return false;
        }

        String occasionTypeName = occasionTypeName(occasionType);
        JsonObject intervals = JsonUtils.getJsonObject(actionInterval, "intervals");
        JsonObject actionIntervals = JsonUtils.getJsonObject(intervals, actionId);
        JsonObject occasionTypeInterval = JsonUtils.getJsonObject(actionIntervals, occasionTypeName);

        if (occasionTypeInterval == null)
        {
            ErrorLog.reportError(appContext, "err: minimum time interval for action '" + getActionKey(actionId) + " (" + occasionTypeName + ")" + "' is not found.");
            return true;
        }
        else
        {
            return checkIntervalForType(activeTime, occasionType, occasionTypeInterval, lastActionTime);
        }
    }

    /**
     * Each entry under "intervals" is a group of action ids sharing one interval per type. If
     * actionId belongs to a group, every other member not already in skipActions is checked
     * against that group's interval, and any member that is too recent blocks the action. Each
     * checked member is added to skipActions, so later groups skip it and
     * checkDifferentActionInterval leaves it out.
     */
    private boolean checkActionConditionalInterval(TimeRange activeTime, int occasionType, JsonObject actionConditionalInterval, String actionId, Set<String> skipActions)
    {
        JsonObject intervals = JsonUtils.getJsonObject(actionConditionalInterval, "intervals");
        if (intervals == null || intervals.entrySet() == null)
        {
            return false;
        }

        String occasionTypeName = occasionTypeName(occasionType);
        for (Map.Entry<String, JsonElement> entry : intervals.entrySet())
        {
            JsonObject interval = JsonUtils.asJsonObject(entry.getValue());
            JsonArray actionIds = JsonUtils.getJsonArray(interval, "action_ids");
            if (actionIds == null)
            {
                continue;
            }

            Set<String> actionIdSet = new HashSet<>();

            for (JsonElement e : actionIds)
            {
                String id = JsonUtils.asString(e);
                actionIdSet.add(id);
            }

            if (actionIdSet.contains(actionId))
            {
                for (String otherId : actionIdSet)
                {
                    if (skipActions.contains(otherId))
                    {
                        continue;
                    }

                    // A member that was never performed gives a time of 0, so nearly the whole
                    // span since the epoch counts as elapsed.
                    long time = OccasionStateStore.getLastPerformTime(appContext, otherId);
                    JsonObject occasionTypeInterval = JsonUtils.getJsonObject(interval, occasionTypeName);
                    if (checkIntervalForType(activeTime, occasionType, occasionTypeInterval, time))
                    {
                        return true;
                    }

                    skipActions.add(otherId);
                }
            }
        }

        return false;
    }

    private boolean checkDifferentActionInterval(TimeRange activeTime, int occasionType, JsonObject actionInterval, Set<String> skipActions)
    {
        // Leaves out the action itself and its conditional-group peers, then takes the latest
        // perform time among the remaining registered actions.
        Set<String> actionIds = OccasionStateStore.getCurrentUsingActionIds(appContext);
        actionIds.removeAll(skipActions);

        long lastActionTime = 0L;
        for (String actionId : actionIds)
        {
            long time = OccasionStateStore.getLastPerformTime(appContext, actionId);
            if (time > lastActionTime)
            {
                lastActionTime = time;
            }
        }

        // No other action has been performed, so there is no global gap to keep.
        if (lastActionTime == 0L)
        {
            return false;
        }

        String occasionTypeName = occasionTypeName(occasionType);
        JsonObject globalInterval = JsonUtils.getJsonObject(actionInterval, "global_interval");
        JsonObject occasionTypeInterval = JsonUtils.getJsonObject(globalInterval, occasionTypeName);

        if (occasionTypeInterval == null)
        {
            ErrorLog.reportError(appContext, "err: minimum time interval for different actions (" + occasionTypeName + ") is not found.");
            return true;
        }
        else
        {
            return checkIntervalForType(activeTime, occasionType, occasionTypeInterval, lastActionTime);
        }
    }

    private boolean checkIntervalForType(TimeRange activeTime, int occasionType, JsonObject occasionTypeInterval, long lastTime)
    {
        // Every caller reads true as "too soon, block"; invalid types fall through to the error
        // branch and are blocked.
        if (occasionType == 1)
        {
            // 如果是应用内, 不考虑用户活跃时间和退后台的时机
            return isIntervalElapsedSimple(occasionTypeInterval, lastTime);
        }
        else if (occasionType == 2)
        {
            // Background occasions count only seconds that fall inside the user active time range.
            return isIntervalElapsedWithRange(activeTime, occasionTypeInterval, lastTime);
        }
        else
        {
            ErrorLog.logError(appContext, "invalid occasionType : " + occasionType);
            return true;
        }
    }

    // 时间间隔还没到(或配置无效)时返回true
    private boolean isIntervalElapsed(TimeRange activeTime, JsonObject occasionTypeInterval, long lastTime)
    {
        // A missing or negative value, or a unit other than "s", is treated as not yet elapsed and
        // blocks.
        Double value = JsonUtils.getDouble(occasionTypeInterval, "value");

        if (value == null || value < 0)
        {
            return true;
        }

        String unit = JsonUtils.getString(occasionTypeInterval, "unit");

        if (!TextUtils.equals(unit, "s"))
        {
            /**
             * 时间单位不是秒
             */
            return true;
        }

        long elapsed;
        // A null range means plain wall-clock elapsed seconds; otherwise only seconds inside the
        // active range are counted.
        if (activeTime == null)
        {
            elapsed = (System.currentTimeMillis() - lastTime) / 1000;
        }
        else
        {
            elapsed = getActiveSecondsBetween(activeTime, lastTime, System.currentTimeMillis());
        }

        // A clock moved backwards is clamped to 0 elapsed seconds. value.intValue() truncates, so
        // 90.7 acts as 90, and a value of 0 never blocks.
        return (elapsed >= 0 ? elapsed : 0) < value.intValue();
    }

    private boolean isIntervalElapsedSimple(JsonObject occasionTypeInterval, long lastTime)
    {
        return isIntervalElapsed(null, occasionTypeInterval, lastTime);
    }

    private boolean isIntervalElapsedWithRange(TimeRange activeTime, JsonObject occasionTypeInterval, long lastTime)
    {
        return isIntervalElapsed(activeTime, occasionTypeInterval, lastTime);
    }

    private Map<String, Double> getTreeValues(JsonObject initialValue, String triggerId)
    {
        Map<String, Double> result = new HashMap<>();
        // With no trigger id there is no tree to match, so no action is a candidate.
        if (TextUtils.isEmpty(triggerId))
        {
            return result;
        }

        JsonArray tree = JsonUtils.getJsonArray(initialValue, "tree");

        JsonObject treeObject = findTreeByTrigger(triggerId, tree);
        JsonObject treeData = JsonUtils.getJsonObject(treeObject, "data");

        if (treeData == null)
        {
            return result;
        }

        // Keys are action ids; entries without a numeric "value" are dropped rather than
        // defaulted.
        for (Map.Entry<String, JsonElement> entry : treeData.entrySet())
        {
            JsonObject data = JsonUtils.asJsonObject(entry.getValue());
            Double value = JsonUtils.getDouble(data, "value");
            if (value != null)
            {
                result.put(entry.getKey(), value);
            }
        }

        return result;
    }

    private JsonObject findTreeByTrigger(String triggerId, JsonArray trees)
    {
        if (trees == null)
        {
            return null;
        }

        // Trees are scanned in array order, and the first tree that lists the trigger wins even if
        // a later one also lists it.
        for (int i = 0; i < trees.size(); i++)
        {
            JsonObject tree = JsonUtils.getJsonObject(trees, i);
            JsonArray triggers = JsonUtils.getJsonArray(tree, "triggers");
            if (triggers != null)
            {
                for (int j = 0; j < triggers.size(); j++)
                {
                    if (TextUtils.equals(triggerId, JsonUtils.getString(triggers, j)))
                    {
                        return tree;
                    }
                }
            }
        }

        return null;
    }

    // 只保留当前正在使用的action
    private Map<String, Double> filterRegisteredActions(JsonObject occasionConfig, Map<String, Double> input)
    {
        Map<String, Double> result = new HashMap<>();
        Set<String> currentOccasionActionIds = OccasionStateStore.getCurrentUsingActionIds(appContext);
        // With no registered set, every candidate is dropped and, when logging is on, each one is
        // logged.
        if (currentOccasionActionIds == null)
        {
            if (Logger2.isEnabled())
            {
                for (String key : input.keySet())
                {
                    Logger2.logDebug("Autopilot-OccasionMgt", "unrecognized action Id '" + key + "'");
                }
            }
        }
        else
        {
            for (Map.Entry<String, Double> entry : input.entrySet())
            {
                String id = entry.getKey();
                double v = entry.getValue();
                if (currentOccasionActionIds.contains(id))
                {
                    result.put(id, v);
                }
                else
                {
                    Logger2.logDebug("Autopilot-OccasionMgt", "unrecognized action Id '" + id + "'");
                }
            }
        }

        return result;
    }

    private Map<String, Double> filterByActiveTime(JsonObject actionActiveTime, Map<String, Double> values)
    {
        Map<String, Double> available = new HashMap<>();
        for (Map.Entry<String, Double> entry : values.entrySet())
        {
            String id = entry.getKey();
            // Actions with no active-time entry are always kept; those with one are kept only
            // while the current time is inside their own daily range, checked inclusively.
            JsonObject activeTimeObject = JsonUtils.getJsonObject(actionActiveTime, id);
            if (activeTimeObject != null)
            {
                String start = JsonUtils.getString(activeTimeObject, "start");
                String end = JsonUtils.getString(activeTimeObject, "end");
                TimeRange activeTime = new TimeRange(start, end);
                long now = System.currentTimeMillis();
                if (!activeTime.isWithin(now))
                {
                    if (Logger2.isEnabled())
                    {
                        Logger2.logDebug("Autopilot-OccasionMgt", "action: " + getActionKey(id) + " does not match action active time.");
                    }
                    continue;
                }
            }
            available.put(id, entry.getValue());
        }

        return available;
    }

    private Map<String, Double> filterByIntervals(TimeRange activeTime, int occasionType, JsonObject actionInterval, JsonObject actionConditionalInterval, Map<String, Double> values)
    {
        Map<String, Double> available = new HashMap<>();
        for (Map.Entry<String, Double> entry : values.entrySet())
        {
            String id = entry.getKey();
            double v = entry.getValue();
            // A fresh skip set is used for each action, and the order of the three checks matters:
            // the conditional check fills it with the action and its group peers before the global
            // check excludes them.
            Set<String> skipActions = new HashSet<>();

            if (checkActionInterval(activeTime, occasionType, actionInterval, id))
            {
                if (Logger2.isEnabled())
                {
                    Logger2.logDebug("Autopilot-OccasionMgt", "action: " + getActionKey(id) + " occasionType: " + occasionTypeName(occasionType) + " failed to match minimum time for action interval.");
                }
                continue;
            }

            skipActions.add(id);
            if (checkActionConditionalInterval(activeTime, occasionType, actionConditionalInterval, id, skipActions))
            {
                if (Logger2.isEnabled())
                {
                    Logger2.logDebug("Autopilot-OccasionMgt", "action: " + getActionKey(id) + " occasionType: " + occasionTypeName(occasionType) + " failed to match minimum time for action conditional interval.");
                }
                continue;
            }

            if (checkDifferentActionInterval(activeTime, occasionType, actionInterval, skipActions))
            {
                if (Logger2.isEnabled())
                {
                    Logger2.logDebug("Autopilot-OccasionMgt", "action: " + getActionKey(id) + " occasionType: " + occasionTypeName(occasionType) + " failed to match minimum time for global different action interval");
                }
                continue;
            }

            available.put(id, v);
        }

        return available;
    }

    private Map<String, Double> applyExpressionScores(JsonObject funs, Map<String, Double> input)
    {
        Map<String, Double> result = new HashMap<>();
        for (Map.Entry<String, Double> entry : input.entrySet())
        {
            String id = entry.getKey();
            double v = entry.getValue();
            // Missing functions or variables leave the score at 0, which keeps the value
            // unchanged.
            JsonObject fun = JsonUtils.getJsonObject(funs, id);

            JsonObject vars = JsonUtils.getJsonObject(fun, "vars");
            Map<String, Double> varValues = collectVariableValues(id, vars);

            String exps = JsonUtils.getString(fun, "exps");
            double score = 0;
            try
            {
                // The score is clamped to [-1, 0]. For example, v = 80 with score -0.25 gives 80 ×
                // 0.75 = 60, and any score below -1 gives 0.
                score = Expression.parse(exps).evaluate(varValues);
                if (score < -1)
                {
                    score = -1;
                }

                if (score > 0)
                {
                    score = 0;
                }
            }
            catch (DivideByZeroException ignore)
            {
            }
            catch (MathException error)
            {
                ErrorLog.logError(appContext, error.toString(), error);
            }
            catch (AssertionError error)
            {
                ErrorLog.logError(appContext, error.toString(), error);
            }

            double value = v * (score + 1);
            result.put(id, value);
        }

        return result;
    }

    private Map<String, Double> collectVariableValues(String actionId, JsonObject vars)
    {
        Map<String, Double> result = new HashMap<>();
        if (vars == null)
        {
            return result;
        }

        for (Map.Entry<String, JsonElement> entry : vars.entrySet())
        {
            String name = entry.getKey();
            String value = JsonUtils.asString(entry.getValue());
            // Only the three known counter names produce a value; any other name is skipped,
            // leaving that variable without an entry in the evaluation map.
            switch (value)
            {
                case "current_day_count":
                {
                    int count = OccasionStateStore.getCurrentDayPerformCount(appContext, actionId);
                    result.put(name, (double) count);
                    break;
                }
                case "life_time_count":
                {
                    int count = OccasionStateStore.getLifeTimePerformCount(appContext, actionId);
                    result.put(name, (double) count);
                    break;
                }
                case "second_since_last_action":
                {
                    long seconds = getSecondsSinceLastAction(actionId);
                    result.put(name, (double) seconds);
                    break;
                }
            }
        }

        return result;
    }

    private long getSecondsSinceLastAction(String actionId)
    {
        long lastActionTime = OccasionStateStore.getLastPerformTime(appContext, actionId);
        // Returns 0 when the action was never performed or its timestamp lies in the future.
        if (lastActionTime <= 0)
        {
            return 0;
        }

        long now = System.currentTimeMillis();
        if (now < lastActionTime)
        {
            return 0;
        }

        // toSeconds truncates, so 1999 ms counts as 1 second.
        return TimeUnit.MILLISECONDS.toSeconds(now - lastActionTime);
    }

    private Map<String, Double> filterByMinActionValue(JsonObject minActionValue, String triggerIdFull, Map<String, Double> values)
    {
        // The threshold is inclusive. For example, with 50, a value of 60 is kept and 49.9 is
        // dropped; with no entry, only negative values are dropped.
        Double threshold = JsonUtils.getDouble(minActionValue, triggerIdFull);
        if (threshold == null)
        {
            threshold = 0.0;
        }

        Map<String, Double> result = new HashMap<>();
        for (Map.Entry<String, Double> entry : values.entrySet())
        {
            String id = entry.getKey();
            double v = entry.getValue();
            if (v >= threshold)
            {
                result.put(id, v);
            }
            else
            {
                if (Logger2.isEnabled())
                {
                    Logger2.logDebug("Autopilot-OccasionMgt", "action: " + getActionKey(id) + "failed to match min action value  with sliding value '" + v + "'.");
                }
            }
        }

        return result;
    }

    private List<OccasionActionImpl> buildOccasionActions(int occasionType, Map<String, Double> values)
    {
        List<OccasionActionImpl> actions = new ArrayList<>();
        for (Map.Entry<String, Double> entry : values.entrySet())
        {
            String id = entry.getKey();
            double value = entry.getValue();
            // getActionKey also searches archived_actions, so an action that has been retired
            // still gets its key.
            String actionKey = getActionKey(id);

            OccasionActionImpl action = new OccasionActionImpl(occasionType, id, actionKey, value);
            actions.add(action);
        }

        // Actions are ordered by descending getPrice(). Equal values keep no defined order, since they
        // come from a HashMap.
        Collections.sort(actions, new Comparator<OccasionActionImpl>()
        {
            @Override
            public int compare(OccasionActionImpl left, OccasionActionImpl right)
            {
                double l = left.getPrice();
                double r = right.getPrice();
                return Double.compare(r, l);
            }
        });

        return actions;
    }
}
